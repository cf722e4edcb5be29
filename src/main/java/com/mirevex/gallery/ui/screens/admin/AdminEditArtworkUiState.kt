/*
 * Holds the whole artwork edit form as one immutable value: media kept apart as already stored
 * URLs and newly picked local URIs, text fields with Zh counterparts, and separate loading, saving
 * and error flags.
 */
package com.mirevex.gallery.ui.screens.admin

import android.net.Uri
import com.mirevex.gallery.data.model.ArtworkStatus

/**
 * Every field has a default, so the no-argument instance is a blank form; price stays a String, so
 * unparsed input and its priceError can be held together.
 */
data class AdminEditArtworkUiState(
    val artworkId: String = "",
    val existingImageUrl: String? = null,
    val selectedImageUri: Uri? = null,
    /** 既存の追加画像URL */
    val existingAdditionalImageUrls: List<String> = emptyList(),
    /** 新たに選択された追加画像URI */
    val newAdditionalImageUris: List<Uri> = emptyList(),
    /** 既存の動画URL */
    val existingVideoUrl: String = "",
    /** 新たに選択された動画URI */
    val newVideoUri: Uri? = null,
    /** 既存の動画を削除するフラグ */
    val removeVideo: Boolean = false,
    val title: String = "",
    val titleZh: String = "",
    val technique: String = "",
    val techniqueZh: String = "",
    val dimensions: String = "",
    val price: String = "",
    val description: String = "",
    val descriptionZh: String = "",
    val status: ArtworkStatus = ArtworkStatus.AVAILABLE,
    val artworkDate: String = "",
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val isSaved: Boolean = false,
    val isDeleted: Boolean = false,
    val error: String? = null,
    val saveError: String? = null,
    val titleError: String? = null,
    val priceError: String? = null
)
