/*
 * Holds one push notification record for kotlinx serialization, with snake_case JSON keys mapped
 * onto camelCase properties.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts missing keys: artworkId, imageUrl and sentAt
 * stay null, other strings become empty, and type and status fall back to NEW_ARTWORK and PENDING.
 */
@Serializable
data class PushNotification(
    val id: String = "",
    val type: NotificationType = NotificationType.NEW_ARTWORK,
    val title: String = "",
    @SerialName("title_zh")
    val titleZh: String = "",
    val body: String = "",
    @SerialName("body_zh")
    val bodyZh: String = "",
    @SerialName("artwork_id")
    val artworkId: String? = null,
    @SerialName("image_url")
    val imageUrl: String? = null,
    val status: NotificationStatus = NotificationStatus.PENDING,
    @SerialName("created_at")
    val createdAt: String = "",
    @SerialName("sent_at")
    val sentAt: String? = null,
)
