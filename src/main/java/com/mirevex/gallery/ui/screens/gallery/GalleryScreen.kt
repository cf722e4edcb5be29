/*
 * Main gallery screen. The top bar holds filter, mute, orders and cart actions; below it sit a
 * search field bound to GalleryViewModel and a two-lane staggered grid of the filtered artworks. A
 * lifecycle observer reloads the artworks on every resume except the first. Status and technique
 * filters sit in a modal bottom sheet opened from the top bar. Their chips write straight to the
 * view model, whose new state drives filteredArtworks.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.automirrored.filled.VolumeOff
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.mirevex.gallery.R
import com.mirevex.gallery.music.MusicMuteViewModel
import com.mirevex.gallery.ui.components.EmptyState
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class, ExperimentalLayoutApi::class)
@Composable
fun GalleryScreen(
    onArtworkClick: (String) -> Unit,
    onLongPressEastereggs: () -> Unit,
    onNavigateToCart: () -> Unit,
    onNavigateToMyOrders: () -> Unit,
    viewModel: GalleryViewModel = hiltViewModel(),
) {
    // The State holder is kept alongside its value because ArtworkItemContent and
    // GalleryFilterSheetContent are handed the holder; uiState is this composition's snapshot.
    val uiStateHolder = viewModel.uiState.collectAsState()
    val uiState = uiStateHolder.value
    // A separate view model supplies the mute flag: isMuted picks the volume icon, and toggleMute
    // flips it.
    val musicViewModel: MusicMuteViewModel = hiltViewModel()
    val isMuted by musicViewModel.isMuted.collectAsState()
    val isZh = LocalConfiguration.current.locales[0].language == "zh"
    val scope = rememberCoroutineScope()
    // skipPartiallyExpanded opens the sheet fully, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Plain remember, not rememberSaveable, so an open sheet comes back closed after a
    // configuration change recreates the activity.
    val showFilterSheet = remember { mutableStateOf(false) }

    // Reload when coming back to the gallery (e.g. after an admin edit); the first resume is the initial load.
    // The flag outlives the screen leaving composition while another destination is on top.
    val lifecycleOwner = LocalLifecycleOwner.current
    val resumedBefore = rememberSaveable { mutableStateOf(false) }
    // Keyed on the lifecycle owner: if the owner changes, the old effect is disposed and a new
    // observer is registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Example: the first ON_RESUME only sets the flag. A later one, such as coming
                // back from another destination or from the background, calls loadArtworks.
                if (resumedBefore.value) viewModel.loadArtworks()
                // Setting the flag after the check is what skips the reload on the very first
                // resume.
                resumedBefore.value = true
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The block's last expression must be a DisposableEffectResult; its onDispose runs when
        // the owner changes or this screen leaves composition.
        LifecycleObserverRemoval(lifecycleOwner, observer)
    }

    // The title's combinedClickable has an empty onClick, so only a long press on the title does
    // anything.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        stringResource(R.string.gallery_title),
                        modifier = Modifier.combinedClickable(onClick = {}, onLongClick = onLongPressEastereggs),
                    )
                },
                actions = {
                    IconButton(onClick = { showFilterSheet.value = true }) {
                        Icon(Icons.Default.FilterList, contentDescription = stringResource(R.string.gallery_filter))
                    }
                    IconButton(onClick = musicViewModel::toggleMute) {
                        // The icon shows the current state and its description names the action:
                        // when muted, VolumeOff is shown with the unmute label.
                        if (isMuted) {
                            Icon(Icons.AutoMirrored.Filled.VolumeOff, contentDescription = stringResource(R.string.music_unmute_cd))
                        } else {
                            Icon(Icons.AutoMirrored.Filled.VolumeUp, contentDescription = stringResource(R.string.music_mute_cd))
                        }
                    }
                    IconButton(onClick = onNavigateToMyOrders) {
                        Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = stringResource(R.string.orders_title))
                    }
                    IconButton(onClick = onNavigateToCart) {
                        // The badge appears only when cartCount is positive; zero hides it.
                        BadgedBox(badge = { if (uiState.cartCount > 0) Badge { Text(uiState.cartCount.toString()) } }) {
                            Icon(Icons.Default.ShoppingCart, contentDescription = stringResource(R.string.cart_title))
                        }
                    }
                },
            )
        },
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Each keystroke goes straight to setSearchQuery. The field shows the query stored in
            // state, so typed text appears only once the view model stores it.
            OutlinedTextField(
                value = uiState.searchQuery,
                onValueChange = viewModel::setSearchQuery,
                placeholder = { Text(stringResource(R.string.search)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            )
            // The grid shows filteredArtworks, while the loading and error checks look at the
            // unfiltered artworks list.
            val items = uiState.filteredArtworks
            when {
                // Example: a reload with 20 artworks already loaded skips the spinner and keeps
                // the grid on screen.
                uiState.isLoading && uiState.artworks.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                uiState.errorMessageRes != null && uiState.artworks.isEmpty() -> Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // errorMessageRes is a string resource id, resolved here so the message
                    // follows the current locale.
                    Text(stringResource(uiState.errorMessageRes))
                    TextButton(onClick = viewModel::loadArtworks) { Text(stringResource(R.string.retry)) }
                }
                // Also reached when artworks exist but the search or filters exclude all of them,
                // so an empty result shows this state rather than the error.
                items.isEmpty() -> EmptyState(icon = Icons.Default.Palette, title = stringResource(R.string.gallery_empty))
                else -> LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    contentPadding = PaddingValues(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalItemSpacing = 12.dp,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // The key lambda maps each artwork to its id, so ids must be unique within
                    // items. The span lambda puts every item in a single lane.
                    items(
                        count = items.size,
                        key = ItemsIndexedKey({ _, artwork -> artwork.id }, items),
                        contentType = ItemsIndexedContentType(items),
                        span = ItemsIndexedSpan({ _, _ -> StaggeredGridItemSpan.SingleLane }, items),
                    ) { index ->
                        ArtworkItemContent(
                            items, index, viewModel,
                            { artwork -> ArtworkClickAction(onArtworkClick, artwork)() },
                            isZh, uiStateHolder,
                        )
                    }
                }
            }
        }
    }

    // The sheet is composed only while the flag is true. Dismissal launches a coroutine in the
    // screen's scope that runs HideFilterSheetOnDismiss with the sheet state and the flag.
    if (showFilterSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { scope.launch { HideFilterSheetOnDismiss(sheetState, showFilterSheet)() } },
            sheetState = sheetState,
        ) {
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.filter_status), style = MaterialTheme.typography.titleSmall)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The when over FilterOption is an exhaustive expression, so a new option
                    // fails to compile until it gets a label here.
                    FilterOption.entries.forEach { option ->
                        val label = when (option) {
                            FilterOption.ALL -> R.string.gallery_all
                            FilterOption.AVAILABLE -> R.string.gallery_available
                            FilterOption.SOLD -> R.string.gallery_sold
                        }
                        FilterChip(
                            selected = uiState.selectedFilter == option,
                            onClick = { viewModel.setFilter(option) },
                            label = { Text(stringResource(label)) },
                        )
                    }
                }
                // getUniqueTechniques is called on each recomposition of the sheet; when it
                // returns nothing, the whole technique section is left out.
                val techniques = viewModel.getUniqueTechniques()
                if (techniques.isNotEmpty()) {
                    Text(stringResource(R.string.filter_technique), style = MaterialTheme.typography.titleSmall)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A null technique means no technique filter, so this chip is selected
                        // when none is chosen.
                        FilterChip(
                            selected = uiState.selectedTechnique == null,
                            onClick = { viewModel.setTechniqueFilter(null) },
                            label = { Text(stringResource(R.string.category_all)) },
                        )
                        // Technique chips show the raw technique string, with no translation.
                        techniques.forEach { technique ->
                            FilterChip(
                                selected = uiState.selectedTechnique == technique,
                                onClick = { viewModel.setTechniqueFilter(technique) },
                                label = { Text(technique) },
                            )
                        }
                    }
                }
            }
            // Placed below the status and technique sections in the sheet's column, sharing the
            // same view model, scope, sheet state and visibility flag.
            GalleryFilterSheetContent(viewModel, scope, sheetState, isZh, uiStateHolder, showFilterSheet)
        }
    }
}
