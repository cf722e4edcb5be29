/*
 * Three statuses read and written as lowercase strings; decoding any other string fails instead of
 * falling back to a default.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NotificationStatus {
    @SerialName("pending")
    PENDING,

    @SerialName("sent")
    SENT,

    @SerialName("failed")
    FAILED
}
