/*
 * Backs an admin form for adding an artwork. Every edit replaces the single state flow with a
 * copied state. On save it validates the fields, then compresses and uploads the main image, the
 * extra images and an optional video, creates the artwork record, and optionally creates a
 * notification. For artworks saved as available it then asks the newsletter repository for a
 * dry-run recipient count. A real broadcast can only start after a save has stored the created
 * artwork in the state.
 */
package com.mirevex.gallery.ui.screens.admin

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.ArtworkSize
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.model.ArtworkTechnique
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.NewsletterBroadcastRepository
import com.mirevex.gallery.data.repository.NotificationRepository
import com.mirevex.gallery.util.ImageCompressor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies the three repositories. The screen reads only uiState and calls the public methods
 * below.
 */
@HiltViewModel
class AdminAddArtworkViewModel @Inject constructor(
    private val artworkRepository: ArtworkRepository,
    private val notificationRepository: NotificationRepository,
    private val newsletterBroadcastRepository: NewsletterBroadcastRepository
) : ViewModel() {

    companion object {
        private const val TAG = "AdminAddArtworkVM"
    }

    /**
     * Each mutator reads the current value and writes a copy, so any field not named in that copy
     * keeps its previous value.
     */
    private val _uiState = MutableStateFlow(AdminAddArtworkUiState())
    val uiState: StateFlow<AdminAddArtworkUiState> = _uiState.asStateFlow()

    fun setSelectedImage(uri: Uri) {
        // Picking an image clears the image error that validateInputs may have set.
        _uiState.value = _uiState.value.copy(selectedImageUri = uri, imageError = null)
    }

    fun addAdditionalImage(uri: Uri) {
        val current = _uiState.value.selectedAdditionalImageUris
        // At most four extra images are kept. A fifth call leaves the list unchanged without any
        // error.
        if (current.size < 4) _uiState.value = _uiState.value.copy(selectedAdditionalImageUris = current + uri)
    }

    fun removeAdditionalImage(index: Int) {
        val list = _uiState.value.selectedAdditionalImageUris.toMutableList()
        // An index outside the list is ignored. A removal shifts every later image down one index.
        if (index in list.indices) { list.removeAt(index); _uiState.value = _uiState.value.copy(selectedAdditionalImageUris = list) }
    }

    /**
     * Passing null clears a previously chosen video.
     */
    fun setSelectedVideo(uri: Uri?) {
        _uiState.value = _uiState.value.copy(selectedVideoUri = uri)
    }

    fun updateTitle(title: String) {
        _uiState.value = _uiState.value.copy(title = title, titleError = null)
    }

    fun updateTitleZh(titleZh: String) {
        _uiState.value = _uiState.value.copy(titleZh = titleZh)
    }

    /**
     * Only the English and Chinese display strings are stored, not the enum itself.
     */
    fun selectTechnique(technique: ArtworkTechnique) {
        _uiState.value = _uiState.value.copy(
            technique = technique.displayEn,
            techniqueZh = technique.displayZh
        )
    }

    fun selectSize(size: ArtworkSize) {
        // Choosing a size overwrites any typed price with the size's default price, truncated
        // toward zero. For example, 12500.7 becomes "12500".
        _uiState.value = _uiState.value.copy(
            dimensions = size.displayLabel,
            price = size.defaultPrice.toInt().toString(),
            priceError = null
        )
    }

    fun updatePrice(price: String) {
        _uiState.value = _uiState.value.copy(price = price, priceError = null)
    }

    fun updateStatus(status: ArtworkStatus) {
        _uiState.value = _uiState.value.copy(status = status)
    }

    fun updateCategory(category: ArtworkCategory) {
        _uiState.value = _uiState.value.copy(category = category)
    }

    fun updateArtworkDate(date: String) {
        _uiState.value = _uiState.value.copy(artworkDate = date)
    }

    fun updateDescription(description: String) {
        _uiState.value = _uiState.value.copy(description = description)
    }

    fun updateDescriptionZh(descriptionZh: String) {
        _uiState.value = _uiState.value.copy(descriptionZh = descriptionZh)
    }

    fun updateSendNotification(send: Boolean) {
        _uiState.value = _uiState.value.copy(sendNotification = send)
    }

    /**
     * Validation runs synchronously before any coroutine starts, so a failing form only shows
     * field errors. After that, each failing step sets saveError, resets isSaving and stops, and
     * later steps do not run.
     */
    fun saveArtwork(context: Context) {
        Log.d(TAG, "saveArtwork called")
        if (!validateInputs()) {
            Log.d(TAG, "Validation failed")
            return
        }

        viewModelScope.launch {
            try {
                // Clears any saveError left from an earlier attempt.
                _uiState.value = _uiState.value.copy(isSaving = true, saveError = null)

                // Read & compress image
                val imageUri = _uiState.value.selectedImageUri!!
                Log.d(TAG, "Reading & compressing image from URI: $imageUri")
                // A null from the compressor stops the save before anything is uploaded.
                val imageBytes = ImageCompressor.compress(context, imageUri)
                if (imageBytes == null) {
                    Log.e(TAG, "Failed to read image bytes")
                    _uiState.value = _uiState.value.copy(isSaving = false, saveError = "Failed to read image")
                    return@launch
                }
                Log.d(TAG, "Image ready, size: ${imageBytes.size} bytes")

                // Names come from the current epoch milliseconds, for example
                // artwork_1700000000000.jpg.
                val fileName = "artwork_${System.currentTimeMillis()}.jpg"
                Log.d(TAG, "Uploading image: $fileName")
                val uploadResult = artworkRepository.uploadArtworkImage(imageBytes, fileName)
                // The exception's message is shown when there is one; otherwise a fixed fallback
                // is used.
                if (uploadResult.isFailure) {
                    val e = uploadResult.exceptionOrNull()
                    Log.e(TAG, "Failed to upload image: ${e?.message}", e)
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        saveError = e?.message ?: "Failed to upload image"
                    )
                    return@launch
                }
                val imageUrl = uploadResult.getOrThrow()
                Log.d(TAG, "Image uploaded successfully: $imageUrl")

                // Extra images are best effort. A compress exception, a null result or a failed
                // upload just skips that image. The URL list can therefore be shorter than the
                // selection, but successes keep their order.
                val additionalImageUrls = mutableListOf<String>()
                _uiState.value.selectedAdditionalImageUris.forEachIndexed { i, uri ->
                    val bytes = runCatching { ImageCompressor.compress(context, uri) }.getOrNull() ?: return@forEachIndexed
                    // The loop index in the name keeps names distinct when several images are
                    // named in the same millisecond.
                    val name = "artwork_${System.currentTimeMillis()}_$i.jpg"
                    artworkRepository.uploadArtworkImage(bytes, name).getOrNull()?.let { additionalImageUrls.add(it) }
                }

                // Upload video; a video that is too large or unreadable aborts the save.
                var videoUrl = ""
                // videoUrl stays an empty string when no video is selected. Any non-null
                // videoError aborts the save further down.
                var videoError: String? = null
                _uiState.value.selectedVideoUri?.let { videoUri ->
                    try {
                        Log.d(TAG, "Reading video from URI: $videoUri")
                        // The size is -1 when no descriptor is returned. A negative size passes
                        // the limit check, so the file is still read.
                        val fileSize = context.contentResolver.openAssetFileDescriptor(videoUri, "r")?.use { it.length } ?: -1L
                        Log.d(TAG, "Video file size: $fileSize bytes (~${fileSize / 1024 / 1024} MB)")
                        // The limit is 104,857,600 bytes. A 157,286,400-byte file is rejected, and
                        // integer division reports it as ~150 MB.
                        if (fileSize > 100L * 1024 * 1024) {
                            videoError = "Video too large (~${fileSize / 1024 / 1024} MB). Maximum is 100 MB."
                            Log.w(TAG, videoError!!)
                        } else {
                            // The whole video is read into one byte array, which is why
                            // OutOfMemoryError is caught below.
                            val videoBytes = context.contentResolver.openInputStream(videoUri)?.use { it.readBytes() }
                            if (videoBytes == null) {
                                videoError = "Could not read video file"
                                Log.e(TAG, videoError!!)
                            } else {
                                Log.d(TAG, "Video read OK, ${videoBytes.size} bytes. Uploading…")
                                val videoFileName = "artwork_${System.currentTimeMillis()}.mp4"
                                val videoUploadResult = artworkRepository.uploadArtworkVideo(videoBytes, videoFileName)
                                if (videoUploadResult.isSuccess) {
                                    videoUrl = videoUploadResult.getOrThrow()
                                    Log.d(TAG, "Video uploaded: $videoUrl")
                                } else {
                                    videoError = "Video upload failed: ${videoUploadResult.exceptionOrNull()?.message}"
                                    Log.e(TAG, videoError!!, videoUploadResult.exceptionOrNull())
                                }
                            }
                        }
                    } catch (e: OutOfMemoryError) {
                        videoError = "Video too large to load into memory"
                        Log.e(TAG, videoError!!, e)
                    } catch (e: Exception) {
                        videoError = "Video read error: ${e.message}"
                        Log.e(TAG, videoError!!, e)
                    }
                }

                // By this point the main and extra images have already been uploaded. No artwork
                // record is created on this path.
                if (videoError != null) {
                    _uiState.value = _uiState.value.copy(isSaving = false, saveError = videoError)
                    return@launch
                }

                // Create artwork object
                val artwork = Artwork(
                    title = _uiState.value.title.trim(),
                    titleZh = _uiState.value.titleZh.trim(),
                    technique = _uiState.value.technique.trim(),
                    techniqueZh = _uiState.value.techniqueZh.trim(),
                    dimensions = _uiState.value.dimensions.trim(),
                    price = checkNotNull(_uiState.value.price.toDoubleOrNull()) {
                        "price unexpectedly unparseable after validateInputs()"
                    },
                    currency = "TWD",
                    description = _uiState.value.description.trim(),
                    descriptionZh = _uiState.value.descriptionZh.trim(),
                    imageUrl = imageUrl,
                    additionalImageUrls = additionalImageUrls,
                    videoUrl = videoUrl,
                    status = _uiState.value.status,
                    category = _uiState.value.category,
                    createdAt = java.time.Instant.now().toString(),
                    artworkDate = _uiState.value.artworkDate.trim()
                )

                // The artwork is built from trimmed fields, a fixed TWD currency and an ISO-8601
                // UTC creation instant. If the price does not parse, checkNotNull throws
                // IllegalStateException, which the outer catch turns into saveError.
                Log.d(TAG, "Creating artwork: $artwork")
                // The artwork returned by the repository, not the local object, is used from here
                // on, including its id.
                val result = artworkRepository.createArtwork(artwork)
                if (result.isFailure) {
                    val e = result.exceptionOrNull()
                    Log.e(TAG, "Failed to create artwork: ${e?.message}", e)
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        saveError = e?.message ?: "Failed to create artwork"
                    )
                    return@launch
                }

                val createdArtwork = result.getOrThrow()
                Log.d(TAG, "Artwork created successfully")

                // Create notification if checkbox is checked
                if (_uiState.value.sendNotification) {
                    Log.d(TAG, "Sending push notification for new artwork")
                    // The notification call's result is not checked, so it cannot undo or fail the
                    // save. A blank Chinese title falls back to the English title.
                    notificationRepository.createNewArtworkNotification(
                        artworkTitle = createdArtwork.title,
                        artworkTitleZh = createdArtwork.titleZh.ifBlank { createdArtwork.title },
                        artworkId = createdArtwork.id,
                        imageUrl = createdArtwork.imageUrl
                    )
                }

                // isSaved is set before the dry run starts, so the screen sees success whatever
                // the count lookup returns.
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    isSaved = true,
                    createdArtwork = createdArtwork
                )

                // The newsletter broadcast is only offered for available pieces.
                if (createdArtwork.status == ArtworkStatus.AVAILABLE) {
                    // Runs in its own coroutine, so this save coroutine ends without waiting for
                    // the count.
                    loadBroadcastCount(createdArtworkId = createdArtwork.id)
                }
            } catch (e: Exception) {
                // Also catches the IllegalStateException from checkNotNull and any exception
                // thrown by the repository or compressor calls.
                Log.e(TAG, "Exception in saveArtwork: ${e.message}", e)
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    saveError = e.message ?: "An error occurred"
                )
            }
        }
    }

    /**
     * Shows the eligible and total confirmed counts for a broadcast without sending anything.
     * isCheckingBroadcast brackets the call, and a failure reason goes to broadcastCountError
     * instead of saveError.
     */
    private fun loadBroadcastCount(createdArtworkId: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isCheckingBroadcast = true, broadcastCountError = null)
            when (val outcome = newsletterBroadcastRepository.dryRun(createdArtworkId)) {
                is NewsletterBroadcastRepository.DryRunOutcome.Ok -> _uiState.value = _uiState.value.copy(
                    isCheckingBroadcast = false,
                    broadcastEligibleCount = outcome.eligibleCount,
                    broadcastTotalConfirmed = outcome.totalConfirmed
                )
                is NewsletterBroadcastRepository.DryRunOutcome.Failed -> _uiState.value = _uiState.value.copy(
                    isCheckingBroadcast = false,
                    broadcastCountError = outcome.reason
                )
            }
        }
    }

    /**
     * Does nothing until a save has stored createdArtwork. It also returns when broadcastSending
     * is already true, so repeated taps during a send start no second broadcast. The sent and
     * failed counts come from the repository's Ok outcome.
     */
    fun sendNewsletterBroadcast() {
        val createdArtworkId = _uiState.value.createdArtwork?.id ?: return
        if (_uiState.value.broadcastSending) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(broadcastSending = true, broadcastError = null)
            when (val outcome = newsletterBroadcastRepository.broadcast(createdArtworkId)) {
                is NewsletterBroadcastRepository.BroadcastOutcome.Ok -> _uiState.value = _uiState.value.copy(
                    broadcastSending = false,
                    broadcastSentCount = outcome.sent,
                    broadcastFailedCount = outcome.failed
                )
                is NewsletterBroadcastRepository.BroadcastOutcome.Failed -> _uiState.value = _uiState.value.copy(
                    broadcastSending = false,
                    broadcastError = outcome.reason
                )
            }
        }
    }

    /**
     * Clears only the send error. The dry-run error and the counts are left as they are.
     */
    fun clearBroadcastError() {
        _uiState.value = _uiState.value.copy(broadcastError = null)
    }

    /**
     * All three checks run and are written together, so every invalid field shows its error at
     * once instead of stopping at the first one.
     */
    private fun validateInputs(): Boolean {
        val currentState = _uiState.value

        val imageError = if (currentState.selectedImageUri == null) {
            "Please select an image"
        } else null

        val titleError = if (currentState.title.isBlank()) {
            "Title is required"
        } else null

        val priceError = if (currentState.price.toDoubleOrNull() == null ||
            currentState.price.toDouble() <= 0) {
            "Please enter a valid price"
        } else null

        _uiState.value = _uiState.value.copy(
            imageError = imageError,
            titleError = titleError,
            priceError = priceError
        )

        // saveArtwork proceeds only when this is true. A true result also guarantees that
        // selectedImageUri is non-null and that the price parses, which the later !! and
        // checkNotNull rely on.
        return imageError == null && titleError == null && priceError == null
    }
}
