/*
 * Draws one tappable card for the related-artworks row: a cropped image above a one-line title and
 * a price in the artwork's own currency.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.ui.components.formatPrice

/** Small card of the "You may also like" row. */
@Composable
fun RelatedArtworkCard(artwork: Artwork, onClick: () -> Unit, isZh: Boolean) {
    // The Chinese title is used only on a Chinese device and when it is non-blank, otherwise the
    // default title. The same text serves as the image description.
    val title = if (isZh && artwork.titleZh.isNotBlank()) artwork.titleZh else artwork.title
    // A fixed 140 dp width keeps every card in the horizontal row the same size. The whole card
    // handles the tap.
    Card(modifier = Modifier.width(140.dp).clickable(onClick = onClick)) {
        // Crop fills the 120 dp band whatever the image's aspect ratio, trimming edges instead of
        // leaving gaps.
        AsyncImage(
            model = artwork.imageUrl,
            contentDescription = title,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().height(120.dp),
        )
        Column(modifier = Modifier.padding(8.dp)) {
            // One line with an ellipsis keeps long titles from changing the card's height.
            Text(title, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                formatPrice(artwork.price, artwork.currency),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
