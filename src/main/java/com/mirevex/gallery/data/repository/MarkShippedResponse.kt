/*
 * Serializable reply with a success flag and an optional reason, count and detail.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Missing JSON fields take their defaults, so ok becomes false and the rest become null.
 */
@Serializable
data class MarkShippedResponse(
    val ok: Boolean = false,
    val reason: String? = null,
    val updated_count: Int? = null,
    val detail: String? = null,
)
