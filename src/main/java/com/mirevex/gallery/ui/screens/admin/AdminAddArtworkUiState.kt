/*
 * Holds the whole state of a form for adding an artwork: the chosen image, extra images and video,
 * text fields kept as raw strings, an error message for each checked field, save progress, and the
 * counts for a notification broadcast.
 */
package com.mirevex.gallery.ui.screens.admin

import android.net.Uri
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.ArtworkStatus

/**
 * Every property is a val, so a change means a new instance made with copy. The broadcast counts
 * are nullable, so null (not yet known) differs from a real zero. Price is a String, so text that
 * has not been parsed can sit beside priceError.
 */
data class AdminAddArtworkUiState(
    val selectedImageUri: Uri? = null,
    val selectedAdditionalImageUris: List<Uri> = emptyList(),
    val selectedVideoUri: Uri? = null,
    val title: String = "",
    val titleZh: String = "",
    val technique: String = "",
    val techniqueZh: String = "",
    val dimensions: String = "",
    val price: String = "",
    val status: ArtworkStatus = ArtworkStatus.AVAILABLE,
    val category: ArtworkCategory = ArtworkCategory.LANDSCAPE,
    val artworkDate: String = "",
    val description: String = "",
    val descriptionZh: String = "",
    val sendNotification: Boolean = true,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false,
    val createdArtwork: Artwork? = null,
    val saveError: String? = null,
    val imageError: String? = null,
    val titleError: String? = null,
    val priceError: String? = null,
    // Broadcast progress state
    val isCheckingBroadcast: Boolean = false,
    val broadcastEligibleCount: Int? = null,
    val broadcastTotalConfirmed: Int? = null,
    val broadcastCountError: String? = null,
    val broadcastSending: Boolean = false,
    val broadcastSentCount: Int? = null,
    val broadcastFailedCount: Int? = null,
    val broadcastError: String? = null
)
