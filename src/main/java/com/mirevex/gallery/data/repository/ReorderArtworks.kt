/*
 * Renumbers artworks remotely from a list of ids, with one update request per id, logging any
 * exception and returning it as a failure.
 */
package com.mirevex.gallery.data.repository

import android.util.Log
import io.github.jan.supabase.postgrest.from
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// Writes a 1-based display_order for each id in the given order.
private suspend fun ArtworkRepository.reorderArtworksResult(orderedIds: List<String>): Result<Unit> {
    return try {
        orderedIds.forEachIndexed { index, id ->
            val artworkToUpdate = buildJsonObject {
                // index + 1 makes numbering start at 1, so ["a","b"] gives a=1 and b=2; the local
                // cache is not touched.
                put("display_order", index + 1)
            }
            client.from("artworks").update(artworkToUpdate) {
                filter { eq("id", id) }
            }
        }
        Result.success(Unit)
    } catch (e: Exception) {
        Log.e("ArtworkRepository", "Failed to reorder artworks: ${e.message}", e)
        Result.failure(e)
    }
}
