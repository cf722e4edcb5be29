/*
 * Holds a decoded reply: a required success flag plus optional user, role, token, expiry and
 * error.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding succeed when the JSON omits any field except ok.
 */
@Serializable
data class AdminLoginResponse(
    val ok: Boolean,
    val user_id: String? = null,
    val role: String? = null,
    val token: String? = null,
    val expires_at: String? = null,
    val error: String? = null,
)
