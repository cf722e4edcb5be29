package com.mirevex.gallery.ui.screens.admin

import android.net.Uri

/**
 * UI state for the admin profile screen: profile fields, loading and message flags, and change-password status.
 */
data class AdminProfileUiState(
    val profileId: String = "",
    val profileImageUrl: String? = null,
    val selectedImageUri: Uri? = null,
    val name: String = "Mira Lenton",
    val nameZh: String = "",
    val email: String = "",
    val whatsappNumber: String = "",
    val instagramUrl: String = "",
    val facebookUrl: String = "",
    val bio: String = "",
    val bioZh: String = "",
    val isLoading: Boolean = false,
    val isSaving: Boolean = false,
    val loadError: String? = null,
    val saveError: String? = null,
    val successMessage: String? = null,
    val isChangingPassword: Boolean = false,
    val passwordError: String? = null,
    val passwordSuccess: Boolean = false
)
