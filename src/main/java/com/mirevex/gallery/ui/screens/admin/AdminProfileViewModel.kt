/*
 * Backs the admin screen that edits the artist profile and changes the password, keeping
 * everything the screen shows in one state flow. The screen is loaded from AuthRepository when the
 * view model is created, and each field setter copies a single edit into that state. saveProfile
 * can compress and upload a newly picked image to the "profile-images" storage bucket, then writes
 * the trimmed fields back. Only after that write succeeds does it delete the previous image.
 * originalProfile links loading and saving: it supplies the fallback image URL and marks which old
 * image to remove, and changePassword reads the signed-in username from SessionManager.
 */
package com.mirevex.gallery.ui.screens.admin

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.SessionManager
import com.mirevex.gallery.data.model.ArtistProfile
import com.mirevex.gallery.data.remote.SupabaseClientWrapper
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.util.ImageCompressor
import dagger.hilt.android.lifecycle.HiltViewModel
import io.github.jan.supabase.storage.storage
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Hilt injects the repository, the storage client wrapper and the session store, so the view model
 * is obtained through Hilt rather than built by hand.
 */
@HiltViewModel
class AdminProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val supabaseClient: SupabaseClientWrapper,
    private val sessionManager: SessionManager
) : ViewModel() {
    /**
     * Every method changes state by calling copy on the current value, so fields a method does not
     * name keep their values.
     */
    private val _uiState = MutableStateFlow(AdminProfileUiState())
    val uiState: StateFlow<AdminProfileUiState> = _uiState.asStateFlow()

    /**
     * Holds the profile last loaded or saved. It stays null until the first successful load, and
     * in that case saveProfile starts from an empty image URL and has no old image to delete.
     */
    private var originalProfile: ArtistProfile? = null

    init {
        // Starts loading when the view model is created, so the screen fills in without a separate
        // call.
        loadProfile()
    }

    fun loadProfile() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, loadError = null)

            // The coroutine keeps collecting for as long as the repository flow emits. Each
            // success result overwrites the editable fields and originalProfile, and each failure
            // stores a load error.
            authRepository.getArtistProfile().collectLatest { result ->
                result.onSuccess { profile ->
                    originalProfile = profile
                    // Nullable profile fields become "", so the text fields always hold strings. A
                    // field that was null on the server is saved back as "" unless the user types
                    // something.
                    _uiState.value = _uiState.value.copy(
                        profileId = profile.id,
                        profileImageUrl = profile.profileImageUrl,
                        name = profile.name,
                        nameZh = profile.nameZh ?: "",
                        email = profile.email ?: "",
                        whatsappNumber = profile.whatsappNumber ?: "",
                        instagramUrl = profile.instagramUrl ?: "",
                        facebookUrl = profile.facebookUrl ?: "",
                        bio = profile.bio ?: "",
                        bioZh = profile.bioZh ?: "",
                        isLoading = false
                    )
                }.onFailure { error ->
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        loadError = error.message ?: "Failed to load profile"
                    )
                }
            }
        }
    }

    /**
     * Only records the pick. Nothing is compressed or uploaded until saveProfile runs.
     */
    fun setSelectedImage(uri: Uri) {
        _uiState.value = _uiState.value.copy(selectedImageUri = uri)
    }

    fun updateName(name: String) {
        _uiState.value = _uiState.value.copy(name = name)
    }

    fun updateNameZh(nameZh: String) {
        _uiState.value = _uiState.value.copy(nameZh = nameZh)
    }

    fun updateEmail(email: String) {
        _uiState.value = _uiState.value.copy(email = email)
    }

    fun updateWhatsapp(whatsapp: String) {
        _uiState.value = _uiState.value.copy(whatsappNumber = whatsapp)
    }

    fun updateInstagram(instagram: String) {
        _uiState.value = _uiState.value.copy(instagramUrl = instagram)
    }

    fun updateFacebook(facebook: String) {
        _uiState.value = _uiState.value.copy(facebookUrl = facebook)
    }

    fun updateBio(bio: String) {
        _uiState.value = _uiState.value.copy(bio = bio)
    }

    fun updateBioZh(bioZh: String) {
        _uiState.value = _uiState.value.copy(bioZh = bioZh)
    }

    fun clearSuccessMessage() {
        _uiState.value = _uiState.value.copy(successMessage = null)
    }

    fun changePassword(currentPassword: String, newPassword: String) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(
                isChangingPassword = true,
                passwordError = null,
                passwordSuccess = false
            )

            // first() reads the current session username once instead of observing later changes.
            val username = sessionManager.getUsername().first()
            // A missing or blank username ends the attempt before the repository is called, and
            // leaves a message asking the user to sign in again.
            if (username.isNullOrBlank()) {
                _uiState.value = _uiState.value.copy(
                    isChangingPassword = false,
                    passwordError = "Sign in again to change password"
                )
                return@launch
            }

            // The repository reports failures through error.message codes. The when block below
            // maps known codes to text, for example "rate_limited" to the try-later message, and
            // any other code or a null message gets the generic text.
            authRepository.changePassword(username, currentPassword, newPassword)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        isChangingPassword = false,
                        passwordSuccess = true
                    )
                }
                .onFailure { error ->
                    val message = when (error.message) {
                        "invalid_credentials" -> "Current password is incorrect"
                        "password_too_short" -> "Password must be at least 8 characters"
                        "same_password" -> "New password must be different"
                        "rate_limited" -> "Too many attempts. Try again later."
                        else -> "Failed to change password"
                    }
                    _uiState.value = _uiState.value.copy(
                        isChangingPassword = false,
                        passwordError = message
                    )
                }
        }
    }

    /**
     * Clears the last password outcome so a new attempt does not show the previous error or
     * success.
     */
    fun resetChangePasswordState() {
        _uiState.value = _uiState.value.copy(
            passwordError = null,
            passwordSuccess = false
        )
    }

    /**
     * The order matters: the new image is uploaded first so its URL can go into the saved profile,
     * and the old image is deleted only after that save succeeds.
     */
    fun saveProfile(context: Context) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true, saveError = null)

            try {
                // First, upload new image if one was selected
                var profileImageUrl = originalProfile?.profileImageUrl ?: ""

                // If compress returns null, the upload is skipped without an error and the profile
                // keeps its previous image URL.
                _uiState.value.selectedImageUri?.let { uri ->
                    // Compress image before upload
                    val compressedBytes = ImageCompressor.compress(context, uri)
                    if (compressedBytes != null) {
                        // Upload to Supabase Storage
                        val storage = supabaseClient.client.storage.from("profile-images")
                        // A random UUID gives every upload a new path, so the new public URL never
                        // equals the old one and the old file qualifies for deletion below.
                        val fileName = "profile_${UUID.randomUUID()}.jpg"
                        val path = "profiles/$fileName"

                        // Upload the image
                        storage.upload(path, compressedBytes)

                        // Get the public URL
                        profileImageUrl = storage.publicUrl(path)
                    }
                }

                // Now update the profile in Supabase
                val updatedProfile = ArtistProfile(
                    id = _uiState.value.profileId,
                    name = _uiState.value.name.trim(),
                    nameZh = _uiState.value.nameZh.trim(),
                    bio = _uiState.value.bio.trim(),
                    bioZh = _uiState.value.bioZh.trim(),
                    profileImageUrl = profileImageUrl,
                    email = _uiState.value.email.trim(),
                    whatsappNumber = _uiState.value.whatsappNumber.trim(),
                    instagramUrl = _uiState.value.instagramUrl.trim(),
                    facebookUrl = _uiState.value.facebookUrl.trim(),
                    updatedAt = Instant.now().toString()
                )

                // The image URL is either the new public URL or the original one, so a save with
                // no new image writes back the same URL and deletes nothing.
                authRepository.updateArtistProfile(updatedProfile)
                    .onSuccess {
                        // Delete old image if it exists, once the profile no longer points at it
                        originalProfile?.profileImageUrl?.let { oldUrl ->
                            if (oldUrl.isNotBlank() && oldUrl != profileImageUrl) {
                                // A failed delete of the old image is swallowed; the profile is
                                // already saved with the new URL.
                                try {
                                    // Strips everything up to and including the bucket name. For
                                    // example ".../profile-images/profiles/profile_a.jpg" becomes
                                    // "profiles/profile_a.jpg", and a URL without that marker is
                                    // passed on whole.
                                    val oldPath = oldUrl.substringAfter("profile-images/")
                                    supabaseClient.client.storage.from("profile-images").delete(oldPath)
                                } catch (e: Exception) {
                                    // Ignore deletion errors
                                }
                            }
                        }
                        // Makes the saved profile the new baseline, so the next image change
                        // deletes this image rather than the one already removed.
                        originalProfile = updatedProfile
                        // Clearing selectedImageUri stops the next save from uploading the same
                        // picture again.
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            successMessage = "Profile updated successfully",
                            profileImageUrl = profileImageUrl,
                            selectedImageUri = null
                        )
                    }
                    .onFailure { error ->
                        _uiState.value = _uiState.value.copy(
                            isSaving = false,
                            saveError = error.message ?: "Failed to update profile"
                        )
                    }

            } catch (e: Exception) {
                // Catches exceptions from compression, upload or URL building. These happen before
                // the profile is written, so the stored profile stays unchanged, and isSaving is
                // reset so the screen leaves its saving state.
                _uiState.value = _uiState.value.copy(
                    isSaving = false,
                    saveError = e.message ?: "An error occurred"
                )
            }
        }
    }
}
