/*
 * Carries a mark-shipped request. Tracking number and carrier must be given, both ids may be null,
 * and language falls back to zh.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class MarkShippedRequest(
    val order_id: String? = null,
    val sale_id: String? = null,
    val tracking_number: String,
    val tracking_carrier: String,
    val language: String = "zh",
)
