/*
 * Backs an admin screen that edits one stored artwork, found by the "artworkId" navigation
 * argument. On creation it collects the repository's artwork flow and copies the record into one
 * immutable UI state, which the setter methods then replace field by field as the user edits.
 * Saving validates the title and price, uploads any newly picked main image, extra images and
 * video, builds an updated copy of the loaded record and writes it through the repository. Storage
 * files that the record stops referencing are collected during the save and deleted only after the
 * update succeeds. Deleting follows the same order: the record first, then its media.
 */
package com.mirevex.gallery.ui.screens.admin

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkSize
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.model.ArtworkTechnique
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.util.ImageCompressor
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class AdminEditArtworkViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val artworkRepository: ArtworkRepository
) : ViewModel() {

    companion object {
        private const val TAG = "AdminEditArtworkVM"
    }

    /**
     * checkNotNull throws IllegalStateException when the argument is absent, so the ViewModel
     * cannot be built without an id.
     */
    private val artworkId: String = checkNotNull(savedStateHandle.get<String>("artworkId"))

    /**
     * Holds the record from the latest successful load. saveArtwork copies it, so fields not on
     * the form keep their stored values. Its URLs also decide which storage files a save or a
     * delete removes. It stays null until the first successful emission.
     */
    private var originalArtwork: Artwork? = null

    private val _uiState = MutableStateFlow(
        AdminEditArtworkUiState(artworkId = artworkId)
    )
    /**
     * The screen reads state only through this; every change replaces the whole state object via
     * copy.
     */
    val uiState: StateFlow<AdminEditArtworkUiState> = _uiState.asStateFlow()

    init {
        loadArtwork()
    }

    fun loadArtwork() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            // collectLatest keeps collecting for the life of viewModelScope. Every emission, not
            // just the first, overwrites the form fields with the stored values. The price becomes
            // its Double text, so 250.0 shows as "250.0". A failure only sets the error and leaves
            // the current form fields as they are.
            artworkRepository.getArtworkById(artworkId).collectLatest { result ->
                result.fold(
                    onSuccess = { artwork ->
                        originalArtwork = artwork
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            existingImageUrl = artwork.imageUrl,
                            existingAdditionalImageUrls = artwork.additionalImageUrls,
                            existingVideoUrl = artwork.videoUrl,
                            title = artwork.title,
                            titleZh = artwork.titleZh,
                            technique = artwork.technique,
                            techniqueZh = artwork.techniqueZh,
                            dimensions = artwork.dimensions,
                            price = artwork.price.toString(),
                            description = artwork.description,
                            descriptionZh = artwork.descriptionZh,
                            status = artwork.status,
                            artworkDate = artwork.artworkDate
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load artwork"
                        )
                    }
                )
            }
        }
    }

    /**
     * Only records the URI; compression and upload happen in saveArtwork.
     */
    fun setSelectedImage(uri: Uri) {
        _uiState.value = _uiState.value.copy(selectedImageUri = uri)
    }

    /**
     * An index out of range is ignored. A removed URL is deleted from storage only if a later save
     * succeeds.
     */
    fun removeExistingAdditionalImage(index: Int) {
        val updated = _uiState.value.existingAdditionalImageUrls.toMutableList()
        if (index in updated.indices) {
            updated.removeAt(index)
            _uiState.value = _uiState.value.copy(existingAdditionalImageUrls = updated)
        }
    }

    fun addNewAdditionalImage(uri: Uri) {
        // Kept and newly picked extras share a cap of four. With 3 existing and 1 new, the total
        // is 4, so any further pick is dropped silently.
        val totalCount = _uiState.value.existingAdditionalImageUrls.size +
                _uiState.value.newAdditionalImageUris.size
        if (totalCount >= 4) return
        val updated = _uiState.value.newAdditionalImageUris + uri
        _uiState.value = _uiState.value.copy(newAdditionalImageUris = updated)
    }

    fun removeNewAdditionalImage(index: Int) {
        val updated = _uiState.value.newAdditionalImageUris.toMutableList()
        if (index in updated.indices) {
            updated.removeAt(index)
            _uiState.value = _uiState.value.copy(newAdditionalImageUris = updated)
        }
    }

    /**
     * Clears removeVideo, so a new pick overrides an earlier removal. Passing null with the flag
     * false means the existing video is kept.
     */
    fun setNewVideo(uri: Uri?) {
        _uiState.value = _uiState.value.copy(newVideoUri = uri, removeVideo = false)
    }

    /**
     * Discards any pending new video, so the save takes the removal branch.
     */
    fun removeExistingVideo() {
        _uiState.value = _uiState.value.copy(newVideoUri = null, removeVideo = true)
    }

    fun updateTitle(title: String) {
        // Clears the title error as soon as the user types; validation runs again on save.
        _uiState.value = _uiState.value.copy(title = title, titleError = null)
    }

    fun updateTitleZh(titleZh: String) {
        _uiState.value = _uiState.value.copy(titleZh = titleZh)
    }

    /**
     * Fills both language labels from the enum's display strings, replacing any free text loaded
     * from the record.
     */
    fun selectTechnique(technique: ArtworkTechnique) {
        _uiState.value = _uiState.value.copy(
            technique = technique.displayEn,
            techniqueZh = technique.displayZh
        )
    }

    /**
     * Overwrites the price with the size's default price truncated to an integer, so 1200.0
     * becomes "1200" and 99.9 would become "99". It also clears any price error.
     */
    fun selectSize(size: ArtworkSize) {
        _uiState.value = _uiState.value.copy(
            dimensions = size.displayLabel,
            price = size.defaultPrice.toInt().toString(),
            priceError = null
        )
    }

    fun updateDescription(description: String) {
        _uiState.value = _uiState.value.copy(description = description)
    }

    fun updateDescriptionZh(descriptionZh: String) {
        _uiState.value = _uiState.value.copy(descriptionZh = descriptionZh)
    }

    fun updateStatus(status: ArtworkStatus) {
        _uiState.value = _uiState.value.copy(status = status)
    }

    fun updateArtworkDate(date: String) {
        _uiState.value = _uiState.value.copy(artworkDate = date)
    }

    /**
     * Validation runs synchronously before the coroutine starts, and its errors land in the state
     * even when it fails. The Context is used only to read the picked URIs.
     */
    fun saveArtwork(context: Context) {
        if (!validateInputs()) return

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, saveError = null)

            // Files that the record stops pointing at; they are deleted once the update succeeds.
            val replacedUrls = mutableListOf<String>()
            // Any Exception thrown below becomes a saveError. OutOfMemoryError is not an
            // Exception, so it is caught only in the video block.
            try {
                // Upload new image if selected, otherwise keep existing
                val imageUrl = if (_uiState.value.selectedImageUri != null) {
                    // A null result means the image could not be read. The save stops before any
                    // upload or record change.
                    val imageBytes = ImageCompressor.compress(context, _uiState.value.selectedImageUri!!)
                    if (imageBytes == null) {
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            saveError = "Failed to read image"
                        )
                        return@launch
                    }
                    // The name is unique only to the millisecond. Extra images add their index for
                    // that reason.
                    val fileName = "artwork_${System.currentTimeMillis()}.jpg"
                    val uploadResult = artworkRepository.uploadArtworkImage(imageBytes, fileName)
                    // The old main image is deleted only after the record is updated. A failed
                    // upload leaves it in place and ends the save.
                    uploadResult.fold(
                        onSuccess = { url ->
                            // The old image goes once the record points at the new one
                            originalArtwork?.imageUrl?.let { oldUrl ->
                                if (oldUrl.isNotBlank()) replacedUrls += oldUrl
                            }
                            url
                        },
                        onFailure = { error ->
                            _uiState.value = _uiState.value.copy(
                                isSaving = false,
                                saveError = error.message ?: "Failed to upload image"
                            )
                            return@launch
                        }
                    )
                } else {
                    // Without a new pick, the stored URL is kept, or an empty string if there is
                    // no record.
                    originalArtwork?.imageUrl ?: ""
                }

                // Upload new extra images and merge with kept extras
                val uploadedExtraUrls = _uiState.value.newAdditionalImageUris.mapIndexedNotNull { index, uri ->
                    try {
                        // A failed compress or upload of one extra image only drops that image,
                        // with a log entry. The save goes on with the rest, so a failed extra is
                        // never reported to the user.
                        val bytes = ImageCompressor.compress(context, uri) ?: return@mapIndexedNotNull null
                        val fileName = "artwork_${System.currentTimeMillis()}_extra_$index.jpg"
                        artworkRepository.uploadArtworkImage(bytes, fileName).getOrNull()
                    } catch (e: Exception) {
                        Log.e(TAG, "Failed to upload extra image $index: ${e.message}", e)
                        null
                    }
                }
                // Kept extras come first, then new uploads in pick order. Originals not in this
                // list are marked for deletion. For example, original [a, b, c] with kept [a, c]
                // and new [d] gives [a, c, d] and marks b.
                val finalAdditionalImageUrls: List<String> =
                    _uiState.value.existingAdditionalImageUrls + uploadedExtraUrls
                // Extras removed from the form go with the other replaced files.
                replacedUrls += originalArtwork?.additionalImageUrls.orEmpty() - finalAdditionalImageUrls.toSet()

                // Handle video
                var videoUploadError: String? = null
                // The branch order gives a newly picked video precedence over removeVideo. With
                // neither, the stored URL is kept.
                val finalVideoUrl: String = when {
                    _uiState.value.newVideoUri != null -> {
                        // New video selected — check its size before attempting upload
                        try {
                            // The size comes from the asset descriptor. An unknown size gives -1
                            // and passes the limit check. The limit is 100 * 1024 * 1024 =
                            // 104,857,600 bytes.
                            val fileSize = context.contentResolver
                                .openAssetFileDescriptor(_uiState.value.newVideoUri!!, "r")
                                ?.use { it.length } ?: -1L
                            if (fileSize > 100 * 1024 * 1024L) {
                                // Integer division truncates, so a 150.7 MB file is reported as
                                // ~150 MB.
                                videoUploadError = "Video too large (~${fileSize / 1024 / 1024} MB). Maximum is 100 MB."
                                ""
                            } else {
                                // readBytes loads the whole video into memory before upload. A
                                // null stream records an error and skips the upload.
                                val bytes = context.contentResolver
                                    .openInputStream(_uiState.value.newVideoUri!!)?.use { it.readBytes() }
                                    ?: run { videoUploadError = "Could not read video file"; null }
                                if (bytes != null) {
                                    val fileName = "artwork_${System.currentTimeMillis()}.mp4"
                                    val uploadResult = artworkRepository.uploadArtworkVideo(bytes, fileName)
                                    uploadResult.fold(
                                        onSuccess = { url ->
                                            originalArtwork?.videoUrl?.let { old ->
                                                if (old.isNotBlank()) replacedUrls += old
                                            }
                                            url
                                        },
                                        onFailure = { e ->
                                            videoUploadError = "Video upload failed: ${e.message}"
                                            ""
                                        }
                                    )
                                } else ""
                            }
                        } catch (e: OutOfMemoryError) {
                            // This catch turns an out-of-memory error from readBytes into a
                            // message instead of letting it escape the coroutine.
                            videoUploadError = "Video too large to load into memory"
                            ""
                        } catch (e: Exception) {
                            videoUploadError = "Video read error: ${e.message}"
                            ""
                        }
                    }
                    // The old video is removed from storage after the record is updated.
                    _uiState.value.removeVideo -> {
                        // Clear the URL; the old video goes once the record is updated
                        originalArtwork?.videoUrl?.let { old ->
                            if (old.isNotBlank()) replacedUrls += old
                        }
                        ""
                    }
                    else -> originalArtwork?.videoUrl ?: ""
                }
                // Any video error ends the save before the record is written, so no storage file
                // is deleted.
                if (videoUploadError != null) {
                    _uiState.value = _uiState.value.copy(isSaving = false, saveError = videoUploadError)
                    return@launch
                }

                // Copying the loaded record keeps its id and any fields that are not on the form.
                // Text is trimmed. The 0.0 price fallback cannot apply after validation passes.
                // updatedAt is an ISO-8601 UTC instant string.
                val artwork = originalArtwork!!.copy(
                    title = _uiState.value.title.trim(),
                    titleZh = _uiState.value.titleZh.trim(),
                    technique = _uiState.value.technique.trim(),
                    techniqueZh = _uiState.value.techniqueZh.trim(),
                    dimensions = _uiState.value.dimensions.trim(),
                    price = _uiState.value.price.toDoubleOrNull() ?: 0.0,
                    description = _uiState.value.description.trim(),
                    descriptionZh = _uiState.value.descriptionZh.trim(),
                    imageUrl = imageUrl,
                    additionalImageUrls = finalAdditionalImageUrls,
                    videoUrl = finalVideoUrl,
                    status = _uiState.value.status,
                    artworkDate = _uiState.value.artworkDate.trim(),
                    updatedAt = Instant.now().toString()
                )

                // Only a successful update deletes the replaced files and sets isSaved. On
                // failure, nothing is deleted, so both old and newly uploaded files stay in
                // storage.
                val result = artworkRepository.updateArtwork(artwork)
                result.fold(
                    onSuccess = {
                        replacedUrls.forEach { artworkRepository.deleteArtworkImage(it) }
                        _uiState.value = _uiState.value.copy(isSaving = false, isSaved = true)
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            saveError = error.message ?: "Failed to update artwork"
                        )
                    }
                )
            } catch (e: Exception) {
                // Also covers the case where no record was loaded, because the non-null assertion
                // on originalArtwork throws.
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    saveError = e.message ?: "An error occurred"
                )
            }
        }
    }

    /**
     * Reuses isSaving as the busy flag. The images and video are removed from storage only after
     * the record deletion succeeds.
     */
    fun deleteArtwork() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, saveError = null)

            // If no record was ever loaded, the record is deleted but no storage file is. Blank
            // URLs are skipped.
            val result = artworkRepository.deleteArtwork(artworkId)
            result.fold(
                onSuccess = {
                    // Also delete the main image, the extra images and the video from storage
                    originalArtwork?.let { listOf(it.imageUrl, it.videoUrl) + it.additionalImageUrls }?.forEach { url ->
                        if (url.isNotBlank()) artworkRepository.deleteArtworkImage(url)
                    }
                    _uiState.value = _uiState.value.copy(isSaving = false, isDeleted = true)
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        saveError = error.message ?: "Failed to delete artwork"
                    )
                }
            )
        }
    }

    /**
     * Checks both fields before returning, so both errors can show at once. Writing both values
     * also clears errors that are now fixed.
     */
    private fun validateInputs(): Boolean {
        var titleError: String? = null
        var priceError: String? = null
        var isValid = true

        if (_uiState.value.title.isBlank()) {
            titleError = "Title is required"
            isValid = false
        }

        val priceValue = _uiState.value.price.toDoubleOrNull()
        // The price must parse as a Double greater than zero. For example, "abc" and "0" fail,
        // while "12.5" passes.
        if (priceValue == null || priceValue <= 0) {
            priceError = "Please enter a valid price"
            isValid = false
        }

        _uiState.value = _uiState.value.copy(
            titleError = titleError,
            priceError = priceError
        )

        return isValid
    }
}
