/*
 * Holds a decoded notify-subscribers reply: a success flag, an optional reason, a dry-run flag and
 * optional counts.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts replies that omit any key, and absent counts
 * stay null rather than zero.
 */
@Serializable
data class NotifySubscribersResponse(
    val ok: Boolean = false,
    val reason: String? = null,
    val dry_run: Boolean = false,
    val artwork_title: String? = null,
    val total_confirmed: Int? = null,
    val eligible_count: Int? = null,
    val sent: Int? = null,
    val failed: Int? = null,
    val total_attempted: Int? = null,
)
