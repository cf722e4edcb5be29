/*
 * Reads and writes rows of the "user_favorites" table through the client held by the injected
 * wrapper, keyed by device id and artwork id. Each suspend method runs on the IO dispatcher and
 * turns a thrown exception into a failed Result instead of letting it propagate. Like counts are
 * worked out on the device by fetching the matching rows and counting them. syncToRemote builds on
 * getFavorites and addFavorite and only pushes ids that are missing remotely; it never deletes
 * remote rows.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FavoritesRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper
) {
    /**
     * The getter reads the wrapper's client again on every access instead of keeping one instance.
     */
    private val client get() = supabaseClient.client

    /**
     * Get all favorite artwork IDs for a device.
     */
    suspend fun getFavorites(deviceId: String): Result<Set<String>> = withContext(Dispatchers.IO) {
        try {
            val favorites = client.from("user_favorites")
                .select {
                    filter { eq("device_id", deviceId) }
                }
                .decodeList<UserFavorite>()
            // Several rows for the same artwork collapse into one id through toSet.
            Result.success(favorites.map { it.artworkId }.toSet())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Add an artwork to favorites.
     */
    suspend fun addFavorite(deviceId: String, artworkId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            client.from("user_favorites")
                .insert(
                    JsonObject(
                        mapOf(
                            "device_id" to JsonPrimitive(deviceId),
                            "artwork_id" to JsonPrimitive(artworkId)
                        )
                    )
                )
            // Together with the duplicate check below, favoriting an artwork that is already
            // favorited still reports success to the caller.
            Result.success(Unit)
        } catch (e: Exception) {
            // Ignore duplicate key errors (already favorited)
            if (e.message?.contains("duplicate") == true ||
                e.message?.contains("unique") == true ||
                e.message?.contains("23505") == true
            ) {
                Result.success(Unit)
            } else {
                Result.failure(e)
            }
        }
    }

    /**
     * Remove an artwork from favorites.
     */
    suspend fun removeFavorite(deviceId: String, artworkId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            client.from("user_favorites")
                .delete {
                    filter {
                        eq("device_id", deviceId)
                        // Both filters apply together, so only this device's row for this artwork
                        // is deleted. If no row matches, the method still returns success unless
                        // an exception is thrown.
                        eq("artwork_id", artworkId)
                    }
                }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Get like counts for multiple artwork IDs.
     */
    suspend fun getLikeCounts(artworkIds: Set<String>): Result<Map<String, Int>> =
        withContext(Dispatchers.IO) {
            // Returns early on empty input, so no query with an empty id list is sent.
            if (artworkIds.isEmpty()) return@withContext Result.success(emptyMap())
            try {
                val favorites = client.from("user_favorites")
                    .select {
                        filter { isIn("artwork_id", artworkIds.toList()) }
                    }
                    .decodeList<UserFavorite>()
                // Example: rows for artworks A, A and B give {A=2, B=1}. Requested ids with no
                // rows are left out of the map; they are not mapped to 0.
                val counts = favorites.groupingBy { it.artworkId }.eachCount()
                Result.success(counts)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Get like count for a single artwork.
     */
    suspend fun getLikeCount(artworkId: String): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val favorites = client.from("user_favorites")
                .select {
                    filter { eq("artwork_id", artworkId) }
                }
                .decodeList<UserFavorite>()
            // The count is the number of rows fetched for this artwork, across all devices.
            Result.success(favorites.size)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Associate customer_email with all rows matching a device_id.
     */
    suspend fun associateEmailWithDevice(deviceId: String, email: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                client.from("user_favorites")
                    .update(mapOf("customer_email" to email)) {
                        filter { eq("device_id", deviceId) }
                    }
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    /**
     * Sync local favorites to remote.
     */
    suspend fun syncToRemote(
        deviceId: String,
        localFavoriteIds: Set<String>
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A failed remote read is treated as an empty set, so every local id is then tried.
            // Ids that already exist are absorbed by addFavorite's duplicate handling.
            val remote = getFavorites(deviceId).getOrNull() ?: emptySet()
            // Add local favorites that don't exist remotely
            val toAdd = localFavoriteIds - remote
            // Every insert is tried; the first failure, if any, is the result.
            toAdd.map { addFavorite(deviceId, it) }.firstOrNull { it.isFailure } ?: Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
