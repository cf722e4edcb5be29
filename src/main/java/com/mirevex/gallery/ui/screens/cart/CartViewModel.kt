/*
 * Keeps a cart screen's state in step with the stored set of cart ids. On creation it collects the
 * id flow and, for each emission, loads the matching artworks from the repository into one
 * StateFlow the UI reads. The removal methods only change the stored ids, and the collector then
 * reloads.
 */
package com.mirevex.gallery.ui.screens.cart

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.CartDataStore
import com.mirevex.gallery.data.repository.ArtworkRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class CartViewModel @Inject constructor(
    private val artworkRepository: ArtworkRepository,
    private val cartDataStore: CartDataStore,
) : ViewModel() {
    private val _uiState = MutableStateFlow(CartUiState())
    val uiState: StateFlow<CartUiState> = _uiState.asStateFlow()

    init {
        observeCart()
    }

    private fun observeCart() {
        viewModelScope.launch {
            // collectLatest cancels a load still running when new ids arrive, so an older id set
            // cannot overwrite a newer one.
            cartDataStore.getCartIds().collectLatest { ids ->
                loadArtworks(ids)
            }
        }
    }

    private suspend fun loadArtworks(ids: Set<String>) {
        // An empty cart replaces the whole state, which clears any error and the loading flag
        // without a repository call.
        if (ids.isEmpty()) {
            _uiState.value = CartUiState(artworks = emptyList())
            return
        }
        // copy keeps the previous artworks on screen while the load runs.
        _uiState.value = _uiState.value.copy(isLoading = true)
        // The repository reports failures through the emitted Result
        artworkRepository.getArtworksByIds(ids).first()
            .onSuccess { artworks ->
                _uiState.value = _uiState.value.copy(
                    artworks = artworks,
                    isLoading = false,
                    error = null,
                )
            }
            .onFailure { throwable ->
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = throwable.message ?: "Failed to load cart",
                )
            }
    }

    fun removeFromCart(artworkId: String) {
        viewModelScope.launch {
            cartDataStore.removeFromCart(artworkId)
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Reads the current ids once and runs the same load outside the collector.
            val ids = cartDataStore.getCartIds().first()
            loadArtworks(ids)
        }
    }

    fun removeSoldOutFromCart() {
        viewModelScope.launch {
            // Reads soldArtworks from the current state, and each removal writes the stored set
            // again.
            _uiState.value.soldArtworks.forEach { artwork ->
                cartDataStore.removeFromCart(artwork.id)
            }
        }
    }
}
