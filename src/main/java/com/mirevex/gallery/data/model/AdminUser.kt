package com.mirevex.gallery.data.model

/** The signed-in admin or artist, as the admin-login function reports it. */
data class AdminUser(
    val id: String,
    val username: String,
    val role: UserRole,
)
