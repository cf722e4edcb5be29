package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/** Request body for notifying subscribers about an artwork. artwork_id is required;
 * dry_run defaults to false. */
@Serializable
data class NotifySubscribersRequest(
    val artwork_id: String,
    val dry_run: Boolean = false
)
