/*
 * Immutable snapshot of the about screen: profile stays null until loaded, and the newsletter form
 * starts with an empty email and IDLE status.
 */
package com.mirevex.gallery.ui.screens.about

import com.mirevex.gallery.data.model.ArtistProfile

data class AboutUiState(
    val profile: ArtistProfile? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val currentLocale: String = "system",
    val newsletterEmail: String = "",
    val newsletterStatus: NewsletterStatus = NewsletterStatus.IDLE
)
