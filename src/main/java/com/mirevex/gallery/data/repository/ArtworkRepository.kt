/*
 * Serves artworks from the remote "artworks" table through Supabase Postgrest, keeps a local DAO
 * as an offline cache, and carries out admin writes and Storage uploads. Read methods return cold
 * Flows on the IO dispatcher that emit one Result. That Result holds the remote rows on success;
 * otherwise it holds cached rows if any match, and otherwise the failure. Admin methods are
 * suspend functions that switch to IO and return any exception as Result.failure instead of
 * throwing. Only getAllArtworks, getArtworkById, updateArtwork and deleteArtwork write the cache,
 * so the fallbacks of the other reads see whatever those calls last stored.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.ArtworkDao
import com.mirevex.gallery.data.local.toArtwork
import com.mirevex.gallery.data.local.toEntity
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ArtworkRepository"

@Singleton
class ArtworkRepository @Inject constructor(
    private val supabaseClient: SupabaseClientWrapper,
    internal val artworkDao: ArtworkDao
) {
    /**
     * Fetched from the wrapper on each access rather than stored; internal so the package-level
     * helpers that receive this repository can run queries with it.
     */
    internal val client: SupabaseClient
        get() = supabaseClient.client

    /**
     * Get all artworks, refreshing the local cache; falls back to the cache on failure
     */
    fun getAllArtworks(): Flow<Result<List<Artwork>>> = flow {
        try {
            // Rows come back sorted by display_order ascending, the column the reorder methods
            // write.
            val artworks = client.from("artworks")
                .select(Columns.ALL) {
                    order("display_order", Order.ASCENDING)
                }
                .decodeList<Artwork>()

            // The cache is replaced wholesale rather than merged, so artworks removed remotely
            // also disappear locally once this fetch succeeds.
            artworkDao.deleteAll()
            artworkDao.insertAll(artworks.map { it.toEntity() })

            emit(Result.success(artworks))
        } catch (e: Exception) {
            // Any exception lands here, decode errors included; an empty cache turns the error
            // into a failure instead of an empty success list.
            android.util.Log.w("ArtworkRepository", "Network fetch failed, loading from cache: ${e.message}")
            val cached = artworkDao.getAllArtworksList().map { it.toArtwork() }
            if (cached.isNotEmpty()) {
                emit(Result.success(cached))
            } else {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Get available artworks only
     */
    fun getAvailableArtworks(): Flow<Result<List<Artwork>>> = flow {
        try {
            // Unlike getAllArtworks, this does not write the cache, so its offline result depends
            // on rows cached earlier by other calls.
            val artworks = client.from("artworks")
                .select(Columns.ALL) {
                    filter {
                        eq("status", "available")
                    }
                    order("display_order", Order.ASCENDING)
                }
                .decodeList<Artwork>()

            emit(Result.success(artworks))
        } catch (e: Exception) {
            // Falls back to cached rows whose status is the literal "available"; if none are
            // cached, the network error is emitted.
            val cached = artworkDao.getArtworksByStatus("available").map { it.toArtwork() }
            if (cached.isNotEmpty()) {
                emit(Result.success(cached))
            } else {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Get artwork by ID
     */
    fun getArtworkById(id: String): Flow<Result<Artwork>> = flow {
        try {
            val artwork = client.from("artworks")
                .select(Columns.ALL) {
                    filter {
                        eq("id", id)
                    }
                }
                .decodeSingle<Artwork>()

            // Stores only this one row, leaving the rest of the cache as it was, unlike the
            // wholesale replace in getAllArtworks.
            artworkDao.insert(artwork.toEntity())

            emit(Result.success(artwork))
        } catch (e: Exception) {
            // A null entity means this id was never cached, so the original network error is
            // emitted.
            val entity = artworkDao.getArtworkById(id)
            if (entity != null) {
                emit(Result.success(entity.toArtwork()))
            } else {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Get artworks by status
     */
    fun getArtworksByStatus(status: ArtworkStatus): Flow<Result<List<Artwork>>> = flow {
        try {
            val artworks = client.from("artworks")
                .select(Columns.ALL) {
                    filter {
                        // status.name.lowercase() is the form the update methods write, so this
                        // filter and the stored values agree.
                        eq("status", status.name.lowercase())
                    }
                    order("display_order", Order.ASCENDING)
                }
                .decodeList<Artwork>()

            emit(Result.success(artworks))
        } catch (e: Exception) {
            val cached = artworkDao.getArtworksByStatus(status.name.lowercase()).map { it.toArtwork() }
            if (cached.isNotEmpty()) {
                emit(Result.success(cached))
            } else {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Search artworks by title, technique or description
     */
    fun searchArtworks(query: String): Flow<Result<List<Artwork>>> = flow {
        try {
            val artworks = client.from("artworks")
                .select(Columns.ALL) {
                    filter {
                        or {
                            // The four ilike conditions are ORed, each case-insensitive with the
                            // query wrapped in % on both sides, so "oil" matches a title "Still
                            // Life in Oil". An empty query becomes "%%" and matches every row. No
                            // order clause is applied, so results come in server order.
                            ilike("title", "%$query%")
                            ilike("title_zh", "%$query%")
                            ilike("technique", "%$query%")
                            ilike("description", "%$query%")
                        }
                    }
                }
                .decodeList<Artwork>()

            emit(Result.success(artworks))
        } catch (e: Exception) {
            val cached = artworkDao.getAllArtworksList().map { it.toArtwork() }
            // The offline filter checks the same four columns with case-insensitive contains, so a
            // query matches much as it does remotely.
            val filtered = cached.filter { artwork ->
                artwork.title.contains(query, ignoreCase = true) ||
                artwork.titleZh.contains(query, ignoreCase = true) ||
                artwork.technique.contains(query, ignoreCase = true) ||
                artwork.description.contains(query, ignoreCase = true)
            }
            // With no cached match the network error is emitted, so a search that finds nothing
            // while offline shows as a failure rather than an empty list.
            if (filtered.isNotEmpty()) {
                emit(Result.success(filtered))
            } else {
                emit(Result.failure(e))
            }
        }
    }.flowOn(Dispatchers.IO)

    // ========== Admin Operations ==========

    /**
     * Create new artwork, placed after the current last one (see the top-level createArtwork)
     */
    suspend fun createArtwork(artwork: Artwork): Result<Artwork> = withContext(Dispatchers.IO) {
        // Passing the repository explicitly resolves to the two-argument createArtwork rather than
        // this one-argument member, so the call does not recurse.
        createArtwork(this@ArtworkRepository, artwork)
    }

    /**
     * Update existing artwork
     */
    suspend fun updateArtwork(artwork: Artwork): Result<Artwork> = withContext(Dispatchers.IO) {
        try {
            // Every editable column is sent, so the passed artwork's values overwrite all stored
            // ones, and additional_image_urls replaces the whole list. id and display_order are
            // not in the map, so an edit never moves the artwork in the ordering. Enum values are
            // lowercased to match the stored status form.
            val updateMap = kotlinx.serialization.json.JsonObject(mapOf(
                "title" to kotlinx.serialization.json.JsonPrimitive(artwork.title),
                "title_zh" to kotlinx.serialization.json.JsonPrimitive(artwork.titleZh),
                "technique" to kotlinx.serialization.json.JsonPrimitive(artwork.technique),
                "technique_zh" to kotlinx.serialization.json.JsonPrimitive(artwork.techniqueZh),
                "dimensions" to kotlinx.serialization.json.JsonPrimitive(artwork.dimensions),
                "price" to kotlinx.serialization.json.JsonPrimitive(artwork.price),
                "currency" to kotlinx.serialization.json.JsonPrimitive(artwork.currency),
                "description" to kotlinx.serialization.json.JsonPrimitive(artwork.description),
                "description_zh" to kotlinx.serialization.json.JsonPrimitive(artwork.descriptionZh),
                "image_url" to kotlinx.serialization.json.JsonPrimitive(artwork.imageUrl),
                "additional_image_urls" to kotlinx.serialization.json.JsonArray(artwork.additionalImageUrls.map { kotlinx.serialization.json.JsonPrimitive(it) }),
                "video_url" to kotlinx.serialization.json.JsonPrimitive(artwork.videoUrl),
                "status" to kotlinx.serialization.json.JsonPrimitive(artwork.status.name.lowercase()),
                "category" to kotlinx.serialization.json.JsonPrimitive(artwork.category.name.lowercase()),
                "artwork_date" to kotlinx.serialization.json.JsonPrimitive(artwork.artworkDate)
            ))

            // Nothing is read back after the update, so success only means no exception was
            // thrown, including when no row has this id.
            client.from("artworks")
                .update(updateMap) {
                    filter {
                        eq("id", artwork.id)
                    }
                }

            // Cache and return the artwork as passed in
            artworkDao.insert(artwork.toEntity())

            Result.success(artwork)
        } catch (e: Exception) {
            android.util.Log.e("ArtworkRepository", "Failed to update artwork: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Update artwork status
     */
    suspend fun updateArtworkStatus(
        artworkId: String,
        status: ArtworkStatus
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Only the status column changes, and the cache is not updated. Cached reads therefore
            // keep the old status until getAllArtworks or getArtworkById refreshes that row.
            client.from("artworks")
                .update(
                    JsonObject(mapOf("status" to JsonPrimitive(status.name.lowercase())))
                ) {
                    filter {
                        eq("id", artworkId)
                    }
                }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Reorder artworks
     */
    suspend fun reorderArtworks(orderedIds: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Sends one update request per id, in list order, with a 0-based index: ["a","b","c"]
            // sets display_order 0, 1 and 2. The requests run one after another, so a failure
            // midway leaves earlier ids already renumbered. Ids absent from the list keep their
            // old values.
            orderedIds.forEachIndexed { index, artworkId ->
                client.from("artworks")
                    .update(
                        mapOf("display_order" to index)
                    ) {
                        filter {
                            eq("id", artworkId)
                        }
                    }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Delete artwork
     */
    suspend fun deleteArtwork(artworkId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The remote delete runs first, and the cached row is removed only if that did not
            // throw, so a failed delete leaves the cached copy in place.
            client.from("artworks")
                .delete {
                    filter {
                        eq("id", artworkId)
                    }
                }

            artworkDao.deleteById(artworkId)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Upload artwork image to Supabase Storage
     */
    suspend fun uploadArtworkImage(
        imageBytes: ByteArray,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            // Upload to Supabase Storage bucket "artwork-images"
            android.util.Log.d("ArtworkRepository", "Uploading image to bucket: artwork-images")
            val storage = client.storage.from("artwork-images")

            // Prefix the file name with a random UUID
            val uniquePath = "artworks/${java.util.UUID.randomUUID()}_$fileName"
            android.util.Log.d("ArtworkRepository", "Upload path: $uniquePath, size: ${imageBytes.size} bytes")

            // The random UUID prefix keeps two uploads with the same file name from colliding. For
            // example, "sunset.jpg" is stored as "artworks/<uuid>_sunset.jpg", and the public URL
            // of that exact path is returned.
            storage.upload(uniquePath, imageBytes)

            val publicUrl = storage.publicUrl(uniquePath)
            android.util.Log.d("ArtworkRepository", "Image uploaded successfully, URL: $publicUrl")

            Result.success(publicUrl)
        } catch (e: Exception) {
            android.util.Log.e("ArtworkRepository", "Failed to upload image: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Upload artwork video to Supabase Storage
     * Videos are stored in the "artwork-images" bucket under "videos/" folder
     */
    suspend fun uploadArtworkVideo(
        videoBytes: ByteArray,
        fileName: String
    ): Result<String> = withContext(Dispatchers.IO) {
        try {
            android.util.Log.d("ArtworkRepository", "Uploading video to bucket: artwork-images")
            val storage = client.storage.from("artwork-images")

            // Prefix the file name with a random UUID, in the videos folder
            val uniquePath = "videos/${java.util.UUID.randomUUID()}_$fileName"
            android.util.Log.d("ArtworkRepository", "Upload path: $uniquePath, size: ${videoBytes.size} bytes")

            // The steps match uploadArtworkImage; only the "videos/" folder prefix differs in the
            // stored path.
            storage.upload(uniquePath, videoBytes)

            val publicUrl = storage.publicUrl(uniquePath)
            android.util.Log.d("ArtworkRepository", "Video uploaded successfully, URL: $publicUrl")

            Result.success(publicUrl)
        } catch (e: Exception) {
            android.util.Log.e("ArtworkRepository", "Failed to upload video: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Delete artwork image from Supabase Storage, in the bucket the uploads go to
     */
    suspend fun deleteArtworkImage(imageUrl: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Like createArtwork above, passing the repository selects the two-argument
        // deleteArtworkImage, not this member, so there is no recursion.
        deleteArtworkImage(this@ArtworkRepository, imageUrl)
    }

    /**
     * Get artworks by IDs, falling back to the cache when it holds every requested id
     */
    fun getArtworksByIds(ids: Set<String>): Flow<Result<List<Artwork>>> = flow {
        // The helper emits into this flow's collector and reaches the remote client and the cache
        // through the repository's internal client and artworkDao.
        emitArtworksByIds(ids, this@ArtworkRepository)
    }.flowOn(Dispatchers.IO)

    /**
     * Filter artworks by multiple criteria
     */
    fun filterArtworks(
        status: ArtworkStatus? = null,
        technique: String? = null,
        minPrice: Double? = null,
        maxPrice: Double? = null
    ): Flow<Result<List<Artwork>>> = flow {
        try {
            val artworks = client.from("artworks")
                .select(Columns.ALL) {
                    filter {
                        // Each null criterion adds no condition, and the non-null ones are
                        // combined with AND. For example, a status plus minPrice 100.0 returns
                        // rows with that status and price >= 100. With all four null, every
                        // artwork is returned in display order.
                        status?.let { eq("status", it.name.lowercase()) }
                        technique?.let { eq("technique", it) }
                        minPrice?.let { gte("price", it) }
                        maxPrice?.let { lte("price", it) }
                    }
                    order("display_order", Order.ASCENDING)
                }
                .decodeList<Artwork>()

            emit(Result.success(artworks))
        } catch (e: Exception) {
            // There is no cache fallback here, so any network failure reaches the collector.
            emit(Result.failure(e))
        }
    }.flowOn(Dispatchers.IO)
}
