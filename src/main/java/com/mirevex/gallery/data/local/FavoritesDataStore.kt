/*
 * Keeps the user's favorite artwork ids as a string set in Preferences DataStore and mirrors
 * changes to a remote store through FavoritesRepository, keyed by a device id created on first
 * use. Add, remove and toggle edit the local set first, then call the repository inside a try that
 * swallows exceptions, so a remote failure leaves the local change in place. syncFromRemote merges
 * remote ids into the local set and pushes the result back. favoriteIds and isFavorite re-emit
 * whenever the stored preferences change.
 */
package com.mirevex.gallery.data.local

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.mirevex.gallery.data.repository.FavoritesRepository

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class FavoritesDataStore @Inject constructor(
    private val dataStore: DataStore<Preferences>,
    private val favoritesRepository: FavoritesRepository
) {
    companion object {
        private val KEY_FAVORITES = stringSetPreferencesKey("favorite_artwork_ids")
        private val KEY_DEVICE_ID = stringPreferencesKey("device_id")
    }

    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Set before the sync attempt, so a sync that throws is not retried by this instance.
     */
    private var hasSynced = false

    val favoriteIds: Flow<Set<String>> = dataStore.data.map { preferences ->
        preferences[KEY_FAVORITES] ?: emptySet()
    }

    fun isFavorite(artworkId: String): Flow<Boolean> = dataStore.data.map { preferences ->
        preferences[KEY_FAVORITES]?.contains(artworkId) ?: false
    }

    // 取得或建立設備 ID
    private suspend fun getDeviceId(): String {
        // Reading first avoids a DataStore write when the id already exists.
        val existingId = dataStore.data.first()[KEY_DEVICE_ID]
        if (existingId != null) return existingId

        // 建立新的設備 ID
        val newId = UUID.randomUUID().toString()
        // Checked again inside the serialized edit, so concurrent first calls keep one id.
        return dataStore.edit { preferences ->
            if (preferences[KEY_DEVICE_ID] == null) preferences[KEY_DEVICE_ID] = newId
        }[KEY_DEVICE_ID]!!
    }

    // 從雲端同步收藏（每個實例只執行一次）
    suspend fun syncFromRemote() {
        if (hasSynced) return
        hasSynced = true

        try {
            val deviceId = getDeviceId()
            // 從雲端取得收藏
            val remoteFavorites = favoritesRepository.getFavorites(deviceId).getOrElse { emptySet() }

            // 合併本地和雲端收藏
            if (remoteFavorites.isNotEmpty()) {
                dataStore.edit { preferences ->
                    val currentLocal = preferences[KEY_FAVORITES] ?: emptySet()
                    // Union only: local {a,b} with remote {b,c} gives {a,b,c}. Ids missing from
                    // the remote set are never removed locally.
                    val merged = currentLocal + remoteFavorites
                    preferences[KEY_FAVORITES] = merged
                }
            }

            // 將本地收藏同步到雲端
            val localFavorites = dataStore.data.first()[KEY_FAVORITES] ?: emptySet()
            // Read after the merge, so the server receives the combined set.
            if (localFavorites.isNotEmpty()) {
                favoritesRepository.syncToRemote(deviceId, localFavorites)
            }
        } catch (e: Exception) {
            // 同步失敗不影響本地功能
        }
    }

    suspend fun addFavorite(artworkId: String) {
        // 先更新本地
        dataStore.edit { preferences ->
            val current = preferences[KEY_FAVORITES] ?: emptySet()
            // Adding an id that is already present leaves the set unchanged.
            preferences[KEY_FAVORITES] = current + artworkId
        }

        // 同步到雲端
        try {
            val deviceId = getDeviceId()
            favoritesRepository.addFavorite(deviceId, artworkId)
        } catch (e: Exception) {
            // 同步失敗不影響本地收藏
        }
    }

    suspend fun removeFavorite(artworkId: String) {
        // 先更新本地
        dataStore.edit { preferences ->
            val current = preferences[KEY_FAVORITES] ?: emptySet()
            // Removing an absent id changes nothing locally, but the remote removal is still sent.
            preferences[KEY_FAVORITES] = current - artworkId
        }

        // 同步到雲端
        try {
            val deviceId = getDeviceId()
            favoritesRepository.removeFavorite(deviceId, artworkId)
        } catch (e: Exception) {
            // 同步失敗不影響本地移除
        }
    }

    suspend fun toggleFavorite(artworkId: String): Boolean {
        // Written inside the edit transform, so the result comes from the same serialized
        // read-modify-write rather than a separate read.
        var isFavoriteNow = false
        dataStore.edit { preferences ->
            val current = preferences[KEY_FAVORITES] ?: emptySet()
            if (current.contains(artworkId)) {
                preferences[KEY_FAVORITES] = current - artworkId
                isFavoriteNow = false
            } else {
                preferences[KEY_FAVORITES] = current + artworkId
                isFavoriteNow = true
            }
        }

        // 同步到雲端
        try {
            val deviceId = getDeviceId()
            if (isFavoriteNow) {
                favoritesRepository.addFavorite(deviceId, artworkId)
            } else {
                favoritesRepository.removeFavorite(deviceId, artworkId)
            }
        } catch (e: Exception) {
            // 同步失敗不影響本地操作
        }

        // Reports the local state even when the remote call failed.
        return isFavoriteNow
    }

    suspend fun clearFavorites() {
        // Readers then see an empty set through the null fallback. Remote ids stay, so a later
        // syncFromRemote in a new instance merges them back.
        dataStore.edit { preferences ->
            preferences.remove(KEY_FAVORITES)
        }
        // 只清除本地收藏，不清除雲端收藏
    }

    // 將電子郵件關聯到此設備
    suspend fun associateEmail(email: String) {
        // Blank input returns before a device id is read or created.
        if (email.isBlank()) return
        try {
            val deviceId = getDeviceId()
            favoritesRepository.associateEmailWithDevice(deviceId, email)
        } catch (e: Exception) {
            // 關聯失敗不影響本地功能
        }
    }
}
