/*
 * Keeps the favorites screen state: the artworks whose IDs are saved as favorites, a loading flag,
 * an error message and like counts. Two paths fill it: loadFavorites reads the current ID set
 * once, and a collector on the data store's ID flow reloads whenever that set changes. Both hand
 * the IDs to loadFavoriteArtworks, which writes each repository result into the state and then
 * starts a separate like-count query. loadJob lets either path cancel a loadFavorites run still in
 * progress.
 */
package com.mirevex.gallery.ui.screens.favorites

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.FavoritesDataStore
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.FavoritesRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ViewModel 管理收藏頁面
 */
@HiltViewModel
class FavoritesViewModel @Inject constructor(
    private val artworkRepository: ArtworkRepository,
    private val favoritesDataStore: FavoritesDataStore,
    private val favoritesRepository: FavoritesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(FavoritesUiState())
    val uiState: StateFlow<FavoritesUiState> = _uiState.asStateFlow()

    // The load started by loadFavorites, if any.
    private var loadJob: Job? = null

    /**
     * loadFavorites is launched before the collector, so the collector's first emission cancels
     * that one-off load if it has not finished yet.
     */
    init {
        loadFavorites()
        // 監聽收藏變動，自動重新載入
        observeFavoriteChanges()
    }

    /**
     * 監聽 DataStore 收藏 ID 變化，自動重新載入收藏列表
     */
    private fun observeFavoriteChanges() {
        viewModelScope.launch {
            // collectLatest cancels the block still running for an older ID set, which stops its
            // loadFavoriteArtworks collection.
            favoritesDataStore.favoriteIds.collectLatest { ids ->
                // A load that loadFavorites started for an older ID set must not overwrite this one.
                loadJob?.cancel()
                if (ids.isEmpty()) {
                    // Only the list is cleared, and a cancelled load's spinner. The error is left as it is.
                    _uiState.value = _uiState.value.copy(artworks = emptyList(), isLoading = false)
                } else {
                    // This runs in the collector's own coroutine, not in loadJob, so loadFavorites
                    // cannot cancel it.
                    loadFavoriteArtworks(ids)
                }
            }
        }
    }

    /**
     * 載入收藏的作品
     */
    fun loadFavorites() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Clearing the error here keeps an old failure message from showing during the new
            // load.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // first() takes a single snapshot of the ID set and does not follow later changes.
            val favoriteIds = favoritesDataStore.favoriteIds.first()

            if (favoriteIds.isEmpty()) {
                _uiState.value = _uiState.value.copy(
                    artworks = emptyList(),
                    isLoading = false
                )
                return@launch
            }

            loadFavoriteArtworks(favoriteIds)
        }
    }

    /**
     * 載入收藏作品列表
     */
    private suspend fun loadFavoriteArtworks(favoriteIds: Set<String>) {
        // This suspends for as long as the repository flow keeps emitting, and each emission
        // replaces the whole artwork list.
        artworkRepository.getArtworksByIds(favoriteIds).collectLatest { result ->
            result.fold(
                onSuccess = { artworks ->
                    _uiState.value = _uiState.value.copy(
                        artworks = artworks,
                        isLoading = false,
                        error = null
                    )
                    refreshLikeCounts(artworks.map { it.id }.toSet())
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        error = error.message ?: "Failed to load favorites",
                        isLoading = false
                    )
                }
            )
        }
    }

    /**
     * 批次查詢收藏數，失敗時保留上次顯示值
     */
    private fun refreshLikeCounts(artworkIds: Set<String>) {
        // An empty success result, for example, makes no like-count query.
        if (artworkIds.isEmpty()) return
        viewModelScope.launch {
            // On success the whole map is replaced rather than merged.
            favoritesRepository.getLikeCounts(artworkIds).onSuccess { counts ->
                _uiState.value = _uiState.value.copy(
                    likeCounts = counts
                )
            }
            // 失敗時不清空 likeCounts，保留上次 cached 值
        }
    }

    /**
     * 切換收藏狀態
     */
    fun toggleFavorite(artworkId: String) {
        viewModelScope.launch {
            // No state is changed here; the new ID set reaches observeFavoriteChanges, which
            // reloads the list.
            favoritesDataStore.toggleFavorite(artworkId)
        }
    }
}
