/*
 * Builds the detail screen's top bar actions: a row with a favorite button and its like count,
 * then a share button. Both parts read the shared detail state. Favorite taps go to the view
 * model's toggleFavorite. Share taps call shareArtworkWithImage with the scope, state, context and
 * isZh flag held by this class.
 */
package com.mirevex.gallery.ui.screens.detail

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import kotlinx.coroutines.CoroutineScope

internal class TopAppBarActionsContent(
    private val state: State<ArtworkDetailUiState>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val isZh: Boolean,
    private val model: ArtworkDetailViewModel
) {
    @Composable
    operator fun invoke() {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.padding(end = 4.dp)
        ) {
            // remember returns the same function object for as long as model is unchanged, instead
            // of making a new bound reference on each recomposition.
            val toggleFavorite = remember(model) { model::toggleFavorite }
            IconButton(onClick = toggleFavorite) {
                FavoriteIconContent(state)()
            }
            // The count shows only for values above zero, so with 0 likes just the heart appears.
            if (state.value.likeCount > 0) {
                Text(
                    text = state.value.likeCount.toString(),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(end = 8.dp)
                )
            }
        }
        // The share button sits beside the favorite row, not inside it
        val onShareClick = remember(state, scope, context, isZh) {
            { shareArtworkWithImage(scope, state, context, isZh) }
        }
        // onShareClick is rebuilt only when state, scope, context or isZh change. It passes the
        // State holder itself rather than a snapshot of its value.
        IconButton(onClick = onShareClick) {
            Icon(
                imageVector = Icons.Default.Share,
                contentDescription = stringResource(R.string.artwork_share),
                tint = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}
