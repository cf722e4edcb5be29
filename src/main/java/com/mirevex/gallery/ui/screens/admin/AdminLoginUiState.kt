/*
 * Holds the login form's entered credentials plus its loading, logged-in and error state.
 */
package com.mirevex.gallery.ui.screens.admin

data class AdminLoginUiState(
    val username: String = "",
    val password: String = "",
    val isLoading: Boolean = false,
    val isLoggedIn: Boolean = false,
    val error: String? = null
)
