/*
 * Backs the artwork detail screen by merging several data sources into one ArtworkDetailUiState
 * flow. The init block starts five coroutines on viewModelScope: the artwork load, the favorite
 * and cart observers, the artist's WhatsApp number and the like count. Each writes back by copying
 * the current state, so every source changes only its own fields. The toggle and buy actions read
 * flags that the observers keep current and write only to the stores, which then echo the change
 * back into the state.
 */
package com.mirevex.gallery.ui.screens.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.CartDataStore
import com.mirevex.gallery.data.local.FavoritesDataStore
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.data.repository.FavoritesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class ArtworkDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val artworkRepository: ArtworkRepository,
    private val favoritesDataStore: FavoritesDataStore,
    private val favoritesRepository: FavoritesRepository,
    private val authRepository: AuthRepository,
    private val cartDataStore: CartDataStore,
) : ViewModel() {

    /**
     * Throws IllegalStateException when the navigation arguments lack "artworkId", so the screen
     * cannot start without one.
     */
    private val artworkId: String = checkNotNull(savedStateHandle["artworkId"])

    private val _uiState = MutableStateFlow(ArtworkDetailUiState())
    val uiState: StateFlow<ArtworkDetailUiState> = _uiState.asStateFlow()

    init {
        loadArtwork()
        observeFavorite()
        observeCart()
        loadWhatsappNumber()
        refreshLikeCount()
    }

    private fun observeCart() {
        viewModelScope.launch {
            // collectLatest keeps isInCart in step with the store, including changes made by
            // toggleCart and buyNow.
            cartDataStore.isInCart(artworkId).collectLatest { inCart ->
                _uiState.value = _uiState.value.copy(isInCart = inCart)
            }
        }
    }

    fun toggleCart() {
        viewModelScope.launch {
            // The branch is chosen from the observed flag, so toggleCart depends on observeCart
            // having delivered at least one value.
            if (_uiState.value.isInCart) {
                cartDataStore.removeFromCart(artworkId)
            } else {
                cartDataStore.addToCart(artworkId)
            }
        }
    }

    /**
     * Makes sure the artwork is in the cart, then calls [onReady].
     */
    fun buyNow(onReady: () -> Unit) {
        viewModelScope.launch {
            if (!_uiState.value.isInCart) {
                cartDataStore.addToCart(artworkId)
            }
            // Runs only after addToCart has returned, so the callback sees the artwork already in
            // the cart.
            onReady()
        }
    }

    private fun refreshLikeCount() {
        viewModelScope.launch {
            // On failure the previous count is kept and no error is shown.
            favoritesRepository.getLikeCount(artworkId).onSuccess { count ->
                _uiState.value = _uiState.value.copy(likeCount = count)
            }
        }
    }

    private fun loadWhatsappNumber() {
        viewModelScope.launch {
            // Reads only the first profile emission, and a missing number becomes an empty string.
            authRepository.getArtistProfile().first().onSuccess { profile ->
                _uiState.value = _uiState.value.copy(
                    whatsappNumber = profile.whatsappNumber ?: ""
                )
            }
        }
    }

    private fun loadArtwork() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
            // Every successful emission replaces the artwork and reloads the related list for that
            // version.
            artworkRepository.getArtworkById(artworkId).collectLatest { result ->
                result
                    .onSuccess { artwork ->
                        _uiState.value = _uiState.value.copy(
                            artwork = artwork,
                            isLoading = false,
                        )
                        // Launches its own coroutine, so the related list can arrive after the
                        // artwork is shown.
                        loadRelated(artwork)
                    }
                    .onFailure { e ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            errorMessage = e.message ?: "Failed to load artwork",
                        )
                    }
            }
        }
    }

    private fun loadRelated(current: Artwork) {
        viewModelScope.launch {
            // Scores are category 2 plus technique 1; for example, a candidate with the same
            // category and a technique differing only in case scores 3. The sort is stable, so
            // ties keep repository order, and at most six artworks are kept.
            artworkRepository.getAllArtworks().first().onSuccess { all ->
                val related = all
                    .asSequence()
                    .filter { it.id != current.id }
                    .filter { it.status == ArtworkStatus.AVAILABLE }
                    .sortedByDescending { candidate ->
                        // Rank same category first, then same technique.
                        (if (candidate.category == current.category) 2 else 0) +
                            (if (candidate.technique.equals(current.technique, ignoreCase = true)) 1 else 0)
                    }
                    .take(6)
                    .toList()
                _uiState.value = _uiState.value.copy(relatedArtworks = related)
            }
        }
    }

    private fun observeFavorite() {
        viewModelScope.launch {
            favoritesDataStore.isFavorite(artworkId).collectLatest { isFavorite ->
                _uiState.value = _uiState.value.copy(isFavorite = isFavorite)
            }
        }
    }

    fun toggleFavorite() {
        viewModelScope.launch {
            // Optimistic like-count update; refreshLikeCount re-syncs afterwards.
            val wasFavorite = _uiState.value.isFavorite
            val current = _uiState.value.likeCount
            // Example: a count of 0 while already favorited would drop to -1, but coerceAtLeast
            // keeps it at 0.
            _uiState.value = _uiState.value.copy(
                likeCount = (if (wasFavorite) current - 1 else current + 1)
                    .coerceAtLeast(0),
            )
            // isFavorite itself is not set here; observeFavorite picks up the new value from the
            // store.
            favoritesDataStore.toggleFavorite(artworkId)
            refreshLikeCount()
        }
    }

    fun retry() {
        // Starts a fresh load that resets isLoading and clears errorMessage before collecting
        // again.
        loadArtwork()
    }
}
