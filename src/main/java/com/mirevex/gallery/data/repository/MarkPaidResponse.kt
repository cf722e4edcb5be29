/*
 * Holds a decoded mark-paid reply. Every field has a default, so a reply with no ok key decodes as
 * false.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class MarkPaidResponse(
    val ok: Boolean = false,
    val reason: String? = null,
    val updated_count: Int? = null,
    val detail: String? = null,
)
