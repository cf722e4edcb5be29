package com.mirevex.gallery.data.repository

import io.github.jan.supabase.storage.storage

/**
 * Deletes an artwork image from Supabase Storage.
 * Extracts the storage path from the full public URL.
 */
suspend fun deleteArtworkImage(repository: ArtworkRepository, imageUrl: String): Result<Unit> {
    return try {
        val marker = "artwork-images/"
        // Everything after the first marker is taken, so ".../artwork-images/a/b.jpg" gives
        // "a/b.jpg". Without the marker, the whole URL is used.
        val path = imageUrl.substringAfter(marker)
        repository.client.storage.from("artwork-images").delete(path)
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
