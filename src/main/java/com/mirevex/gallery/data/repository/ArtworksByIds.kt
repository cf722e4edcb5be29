/*
 * Emits one Result for a set of artwork ids. An empty set gives an empty list without any request,
 * and a successful remote query gives its rows. On failure, the cached rows are returned only if
 * every requested id is found there.
 */
package com.mirevex.gallery.data.repository

import com.mirevex.gallery.data.local.toArtwork
import com.mirevex.gallery.data.model.Artwork
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.flow.FlowCollector

// Loads the artworks remotely; on failure falls back to the local cache when it holds every requested id.
internal suspend fun FlowCollector<Result<List<Artwork>>>.emitArtworksByIds(
    ids: Set<String>,
    repository: ArtworkRepository
) {
    if (ids.isEmpty()) {
        emit(Result.success(emptyList()))
        return
    }

    try {
        val result = repository.client.from("artworks")
            .select {
                filter {
                    // There is no order clause, so rows follow server order rather than any order
                    // of the set.
                    isIn("id", ids.toList())
                }
            }
            .decodeList<Artwork>()
        emit(Result.success(result))
    } catch (exception: Exception) {
        val cached = repository.artworkDao.getAllArtworksList()
            .filter { ids.contains(it.id) }
            .map { it.toArtwork() }

        // Partial cache hits are rejected: for ids {a, b, c} with only a and b cached, the result
        // is a failure, not two artworks.
        if (cached.size == ids.size) {
            emit(Result.success(cached))
        } else {
            emit(Result.failure(exception))
        }
    }
}
