/*
 * Serializable reply in which fields missing from the decoded input fall back to false flags and a
 * null error.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeResponse(
    val ok: Boolean = false,
    val pending_confirmation: Boolean = false,
    val already_confirmed: Boolean = false,
    val error: String? = null,
)
