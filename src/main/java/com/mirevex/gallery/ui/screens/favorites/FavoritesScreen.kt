/*
 * Shows the user's favorited artworks from FavoritesViewModel in a two-column grid. The top bar
 * has a share action, present only when the list is non-empty, that sends a plain-text wishlist
 * through the system chooser. The body picks one of four states in order: spinner, error with
 * retry, empty message, or grid. The first three appear only while the list is empty, so items
 * already loaded stay visible during a reload or after a failed one. Tapping a card calls
 * onArtworkClick with its id, and its favorite control calls toggleFavorite for that id.
 */
package com.mirevex.gallery.ui.screens.favorites

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.components.ArtworkCard
import com.mirevex.gallery.ui.components.EmptyState
import com.mirevex.gallery.ui.components.formatPrice

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(
    onArtworkClick: (String) -> Unit,
    onBack: () -> Unit,
    viewModel: FavoritesViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen each time the view model emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    // Only the first locale decides the language; a zh-TW locale also yields "zh", so Chinese
    // titles are used.
    val isZh = LocalConfiguration.current.locales[0].language == "zh"
    // Needed to start the share chooser from the top bar action.
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = FavoritesScreenSlots.title,
                navigationIcon = { IconButton(onClick = onBack, content = FavoritesScreenSlots.backIcon) },
                actions = {
                    if (uiState.artworks.isNotEmpty()) {
                        // Shares the wishlist as text: one line per piece with its price.
                        IconButton(
                            onClick = {
                                val text = uiState.artworks.joinToString("\n") { artwork ->
                                    val title = if (isZh && artwork.titleZh.isNotBlank()) artwork.titleZh else artwork.title
                                    "$title — ${formatPrice(artwork.price, artwork.currency)}"
                                }
                                val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
                                context.startActivity(Intent.createChooser(intent, null))
                            },
                            content = FavoritesScreenSlots.shareIcon,
                        )
                    }
                },
            )
        },
    ) { padding ->
        val artworks = uiState.artworks
        when {
            // Example: isLoading true with three favorites already present skips this branch, and
            // the grid keeps showing them.
            uiState.isLoading && artworks.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            uiState.error != null && artworks.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The when condition already proved error is non-null; orEmpty only satisfies the
                // nullable type.
                Text(uiState.error.orEmpty())
                // Retry calls loadFavorites again; this view stays until the state has items or no
                // error.
                TextButton(onClick = viewModel::loadFavorites, content = FavoritesScreenSlots.retryLabel)
            }
            artworks.isEmpty() -> EmptyState(
                icon = Icons.Outlined.FavoriteBorder,
                title = stringResource(R.string.favorites_empty),
                modifier = Modifier.padding(padding),
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                contentPadding = PaddingValues(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxSize().padding(padding),
            ) {
                // Artwork ids are the item keys, so each card keeps its own state when the list
                // shrinks or reorders. Duplicate ids would make the lazy grid throw.
                items(artworks.size, key = { artworks[it].id }) { index ->
                    val artwork = artworks[index]
                    // Arguments are positional and must follow ArtworkCard's parameter order. The
                    // like count falls back to 0 when likeCounts has no entry for this id.
                    ArtworkCard(
                        artwork,
                        true,
                        { viewModel.toggleFavorite(artwork.id) },
                        { onArtworkClick(artwork.id) },
                        Modifier,
                        isZh,
                        uiState.likeCounts[artwork.id] ?: 0,
                    )
                }
            }
        }
    }
}
