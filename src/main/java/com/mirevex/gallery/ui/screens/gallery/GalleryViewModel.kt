/*
 * Holds the gallery screen's state in one StateFlow of GalleryUiState and derives the visible
 * artwork list from the full list plus the chosen filters. On creation it starts a load, collects
 * favorite ids and cart ids from their data stores, and asks both stores to sync from remote. A
 * load retries network failures with doubling delays before showing an error. A successful load
 * resets price slider bounds, reapplies filters and refreshes like counts. Each filter setter
 * writes its field first and then reruns applyFilters over the stored artworks, so the filter
 * reads the value just written.
 */
package com.mirevex.gallery.ui.screens.gallery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.R
import com.mirevex.gallery.data.local.CartDataStore
import com.mirevex.gallery.data.local.FavoritesDataStore
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.FavoritesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class GalleryViewModel @Inject constructor(
    private val artworkRepository: ArtworkRepository,
    private val favoritesDataStore: FavoritesDataStore,
    private val favoritesRepository: FavoritesRepository,
    private val cartDataStore: CartDataStore
) : ViewModel() {

    private val _uiState = MutableStateFlow(GalleryUiState())
    val uiState: StateFlow<GalleryUiState> = _uiState.asStateFlow()

    /**
     * Counts automatic retries in the current load chain; only loadArtworks and a successful
     * result set it back to 0.
     */
    private var autoRetryAttempt = 0

    /**
     * Each call launches its own coroutine in viewModelScope and returns at once, so cart and
     * favorite updates reach the state independently of the artwork load.
     */
    init {
        loadArtworks()
        observeFavorites()
        syncFavorites()
        observeCart()
        syncCart()
    }

    private fun syncCart() {
        viewModelScope.launch {
            cartDataStore.syncFromRemote()
        }
    }

    private fun observeCart() {
        viewModelScope.launch {
            cartDataStore.cartIds.collectLatest { ids ->
                _uiState.value = _uiState.value.copy(cartCount = ids.size)
            }
        }
    }

    private fun syncFavorites() {
        viewModelScope.launch {
            favoritesDataStore.syncFromRemote()
        }
    }

    private fun observeFavorites() {
        viewModelScope.launch {
            favoritesDataStore.favoriteIds.collectLatest { ids ->
                _uiState.value = _uiState.value.copy(favoriteIds = ids)
            }
        }
    }

    /**
     * Resetting the counter here and not in load lets the recursive retries inside load count
     * upward; each outside call starts with the full MAX_AUTO_RETRIES.
     */
    fun loadArtworks() {
        autoRetryAttempt = 0
        load()
    }

    private fun load() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessageRes = null)
            // collectLatest cancels the handling of an earlier result when the repository emits
            // again, which includes a pending backoff delay.
            artworkRepository.getAllArtworks().collectLatest { result ->
                result.onSuccess { artworks ->
                    autoRetryAttempt = 0
                    // Bounds for the price slider, at least 1 wide
                    val minPrice = artworks.minOfOrNull { it.price }?.toFloat() ?: 0f
                    // Prices 200 and 200 give bounds 200..201. An empty list gives 0..1000.
                    val maxPrice = maxOf(artworks.maxOfOrNull { it.price }?.toFloat() ?: 1000f, 1f + minPrice)
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        artworks = artworks,
                        filteredArtworks = applyFilters(artworks),
                        priceBounds = minPrice..maxPrice
                    )
                    // Only the ids just loaded are refreshed; counts held for other ids are kept.
                    refreshLikeCounts(artworks.map { it.id }.toSet())
                }.onFailure { error ->
                    val network = isNetworkError(error)
                    // Failures that are not network errors stop at once with error_load_failed;
                    // network errors retry until MAX_AUTO_RETRIES is reached and then show
                    // error_network.
                    if (!network || autoRetryAttempt >= MAX_AUTO_RETRIES) {
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessageRes = if (network) R.string.error_network else R.string.error_load_failed
                        )
                        return@collectLatest
                    }
                    // Delay is BASE_BACKOFF_MS shifted left by attempt-1: attempts 1, 2 and 3 wait
                    // 1000, 2000 and 4000 ms, and a fourth network failure ends the chain with an
                    // error.
                    autoRetryAttempt++
                    val delayMs = BASE_BACKOFF_MS shl (autoRetryAttempt - 1)
                    _uiState.value = _uiState.value.copy(isLoading = true, errorMessageRes = null)
                    delay(delayMs)
                    // Starts a fresh coroutine that collects getAllArtworks again from the start;
                    // the counter is kept, unlike in loadArtworks.
                    load()
                }
            }
        }
    }

    /**
     * Walks the cause chain, so an IOException wrapped inside another exception still counts as
     * network; a null throwable gives false.
     */
    private fun isNetworkError(throwable: Throwable?): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            if (current is UnknownHostException ||
                current is ConnectException ||
                current is SocketTimeoutException ||
                current is IOException
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    private fun refreshLikeCounts(artworkIds: Set<String>) {
        if (artworkIds.isEmpty()) return
        viewModelScope.launch {
            // On failure the counts stay as they were, including any optimistic value from
            // toggleFavorite. With likeCounts {a=3, b=1}, asking for {a} and getting {} leaves
            // {b=1}, so a then reads as 0 through the ?: 0 default.
            favoritesRepository.getLikeCounts(artworkIds).onSuccess { counts ->
                // Only the asked artworks' counts change; one asked with no likes is absent from counts.
                _uiState.value = _uiState.value.copy(likeCounts = _uiState.value.likeCounts - artworkIds + counts)
            }
        }
    }

    fun setFilter(filter: FilterOption) {
        _uiState.value = _uiState.value.copy(selectedFilter = filter)
        updateFilteredArtworks()
    }

    fun setTechniqueFilter(technique: String?) {
        _uiState.value = _uiState.value.copy(selectedTechnique = technique)
        updateFilteredArtworks()
    }

    fun setCategoryFilter(category: ArtworkCategory?) {
        _uiState.value = _uiState.value.copy(selectedCategory = category)
        updateFilteredArtworks()
    }

    fun setSearchQuery(query: String) {
        _uiState.value = _uiState.value.copy(searchQuery = query)
        updateFilteredArtworks()
    }

    fun setPriceRange(range: ClosedFloatingPointRange<Float>?) {
        _uiState.value = _uiState.value.copy(priceRange = range)
        updateFilteredArtworks()
    }

    fun clearFilters() {
        _uiState.value = _uiState.value.copy(
            selectedFilter = FilterOption.ALL,
            selectedCategory = null,
            selectedTechnique = null,
            searchQuery = "",
            priceRange = null
        )
        updateFilteredArtworks()
    }

    /**
     * Filters the stored full list, which is empty until the first successful load.
     */
    private fun updateFilteredArtworks() {
        _uiState.value = _uiState.value.copy(
            filteredArtworks = applyFilters(_uiState.value.artworks)
        )
    }

    /**
     * Steps run in order: status, category, technique as a case-insensitive exact match, price as
     * an inclusive range, then a case-insensitive substring search over four text fields. A null
     * filter or blank query skips its step.
     */
    private fun applyFilters(artworks: List<Artwork>): List<Artwork> {
        var filtered = artworks

        // Status filter
        filtered = when (_uiState.value.selectedFilter) {
            FilterOption.ALL -> filtered
            FilterOption.AVAILABLE -> filtered.filter { it.status == ArtworkStatus.AVAILABLE }
            FilterOption.SOLD -> filtered.filter { it.status == ArtworkStatus.SOLD }
        }

        // Category filter
        _uiState.value.selectedCategory?.let { category ->
            filtered = filtered.filter { it.category == category }
        }

        // Technique filter
        _uiState.value.selectedTechnique?.let { technique ->
            filtered = filtered.filter { it.technique.equals(technique, ignoreCase = true) }
        }

        // Price range filter
        _uiState.value.priceRange?.let { range ->
            filtered = filtered.filter { artwork ->
                artwork.price.toFloat() in range
            }
        }

        // Search query filter
        val query = _uiState.value.searchQuery
        if (query.isNotBlank()) {
            filtered = filtered.filter { artwork ->
                artwork.title.contains(query, ignoreCase = true) ||
                        artwork.titleZh.contains(query, ignoreCase = true) ||
                        artwork.technique.contains(query, ignoreCase = true) ||
                        artwork.description.contains(query, ignoreCase = true)
            }
        }

        // Sort: unsold first, SOLD last. Within each group, newest first (createdAt DESC)
        filtered = filtered.sortedWith(
            compareBy<Artwork> { it.status == ArtworkStatus.SOLD }
                .thenByDescending { it.createdAt }
        )

        return filtered
    }

    fun toggleFavorite(artwork: Artwork) = toggleFavorite(artwork.id)

    /**
     * Like count moves before the store call. A favorite with 5 likes shows 4 at once, and a
     * non-favorite with no entry shows 1. The coerce keeps 0 when no count is known. favoriteIds
     * is not changed here; it updates through observeFavorites. The refresh runs after the store
     * call returns and replaces the guessed count.
     */
    fun toggleFavorite(artworkId: String) {
        viewModelScope.launch {
            val currentlyFavorite = _uiState.value.favoriteIds.contains(artworkId)
            val currentLikeCount = _uiState.value.likeCounts[artworkId] ?: 0
            val optimisticCount = (if (currentlyFavorite) currentLikeCount - 1 else currentLikeCount + 1).coerceAtLeast(0)

            _uiState.value = _uiState.value.copy(
                likeCounts = _uiState.value.likeCounts + (artworkId to optimisticCount)
            )

            favoritesDataStore.toggleFavorite(artworkId)
            refreshLikeCounts(setOf(artworkId))
        }
    }

    /**
     * Built from all loaded artworks, not the filtered ones. Blanks are dropped and duplicates
     * removed, then the result is sorted: ["Oil", "Ink", "Oil"] gives ["Ink", "Oil"].
     */
    fun getUniqueTechniques(): List<String> {
        return _uiState.value.artworks
            .map { it.technique }
            .filter { it.isNotBlank() }
            .distinct()
            .sorted()
    }

    /**
     * Backoff base in milliseconds and the number of automatic retries allowed before an error is
     * shown.
     */
    companion object {
        private const val BASE_BACKOFF_MS = 1000L
        private const val MAX_AUTO_RETRIES = 3
    }
}
