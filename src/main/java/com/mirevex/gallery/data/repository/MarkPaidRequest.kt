package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Visible within this module. Both ids default to null, so a caller may supply either one.
 */
@Serializable
internal data class MarkPaidRequest(
    val order_id: String? = null,
    val sale_id: String? = null
)
