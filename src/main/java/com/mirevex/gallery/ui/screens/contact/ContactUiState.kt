package com.mirevex.gallery.ui.screens.contact

/**
 * The artist profile's contact fields; a blank field has no contact button.
 */
data class ContactUiState(
    val name: String = "",
    val email: String = "",
    val whatsappNumber: String = "",
    val instagramUrl: String = "",
    val facebookUrl: String = "",
    val isLoading: Boolean = false,
    val error: String? = null
) {
    val hasContactInfo: Boolean
        get() = listOf(email, whatsappNumber, instagramUrl, facebookUrl).any { it.isNotBlank() }
}
