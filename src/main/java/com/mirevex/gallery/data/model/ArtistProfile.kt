/*
 * Describes an artist's profile as serializable data, mapping snake_case JSON keys to properties
 * and pairing name and bio with _zh variants.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts objects with absent keys; only id and name
 * fall back to non-null values.
 */
@Serializable
data class ArtistProfile(
    val id: String = "",
    val name: String = "Lin Wen",
    @SerialName("name_zh") val nameZh: String? = null,
    val bio: String? = null,
    @SerialName("bio_zh") val bioZh: String? = null,
    @SerialName("profile_image_url") val profileImageUrl: String? = null,
    val email: String? = null,
    @SerialName("whatsapp_number") val whatsappNumber: String? = null,
    @SerialName("instagram_url") val instagramUrl: String? = null,
    @SerialName("facebook_url") val facebookUrl: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
