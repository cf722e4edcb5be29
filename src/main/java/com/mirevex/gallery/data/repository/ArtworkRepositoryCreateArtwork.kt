package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.toEntity
import com.mirevex.gallery.data.model.Artwork

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * End-to-end "add a new piece": Supabase row insert, then the inserted row is cached in Room.
 *
 * `display_order` is assigned explicitly as one more than the current highest value.
 */
suspend fun createArtwork(repository: ArtworkRepository, artwork: Artwork): Result<Artwork> {
    return try {
        // Query max display_order and add 1 to place new artworks in order
        // Falls back to 1 if the DB has any issues reading existing orders
        val maxOrder = runCatching {
            // Any read failure, or an empty table, yields 0, so the new artwork gets display_order
            // 1. For example, a highest value of 7 gives 8.
            repository.client.from("artworks")
                .select { order("display_order", Order.DESCENDING); limit(1) }
                .decodeList<Artwork>().firstOrNull()?.displayOrder ?: 0
        }.getOrDefault(0)
        val nextDisplayOrder = maxOrder + 1

        // Build the row explicitly, column by column.
        val artworkJson = buildJsonObject {
            put("title", JsonPrimitive(artwork.title))
            put("title_zh", JsonPrimitive(artwork.titleZh))
            put("technique", JsonPrimitive(artwork.technique))
            put("technique_zh", JsonPrimitive(artwork.techniqueZh))
            put("dimensions", JsonPrimitive(artwork.dimensions))
            put("price", JsonPrimitive(artwork.price))
            put("currency", JsonPrimitive(artwork.currency))
            put("description", JsonPrimitive(artwork.description))
            put("description_zh", JsonPrimitive(artwork.descriptionZh))
            put("image_url", JsonPrimitive(artwork.imageUrl))
            put(
                "additional_image_urls",
                JsonArray(artwork.additionalImageUrls.map { JsonPrimitive(it) })
            )
            put("video_url", JsonPrimitive(artwork.videoUrl))
            // Enum names are sent lowercased, so stored status and category values must match the
            // enum names in lowercase.
            put("status", JsonPrimitive(artwork.status.name.lowercase()))
            put("category", JsonPrimitive(artwork.category.name.lowercase()))
            put("display_order", JsonPrimitive(nextDisplayOrder))
            // Explicit date (if any).
            if (artwork.artworkDate.isNotBlank()) put("artwork_date", JsonPrimitive(artwork.artworkDate))
        }

        android.util.Log.d(
            "ArtworkRepository",
            "Creating artwork: title=${artwork.title}, price=${artwork.price}, status=${artwork.status}"
        )

        // select() makes the insert return the stored row, including server-filled fields such as
        // id. first() throws if no row comes back, and that ends in Result.failure.
        val inserted = repository.client.from("artworks")
            .insert(listOf(artworkJson)) { select() }
            .decodeList<Artwork>()
            .first()

        // Room caches the row only after the remote insert succeeds. If this write fails, the
        // result is a failure even though the remote row exists.
        repository.artworkDao.insert(inserted.toEntity())
        android.util.Log.d("ArtworkRepository", "Artwork inserted successfully with id: ${inserted.id}")
        Result.success(inserted)
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        android.util.Log.e("ArtworkRepository", "Failed to create artwork: ${e.message}", e)
        Result.failure(e)
    }
}
