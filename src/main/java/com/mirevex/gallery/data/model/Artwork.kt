package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Artwork(
    val id: String = "",
    val title: String = "",
    @SerialName("title_zh") val titleZh: String = "",
    val technique: String = "",
    @SerialName("technique_zh") val techniqueZh: String = "",
    val dimensions: String = "",
    val price: Double = 0.0,
    val currency: String = "TWD",
    val description: String = "",
    @SerialName("description_zh") val descriptionZh: String = "",
    @SerialName("image_url") val imageUrl: String = "",
    @SerialName("additional_image_urls") val additionalImageUrls: List<String> = emptyList(),
    @SerialName("video_url") val videoUrl: String = "",
    val status: ArtworkStatus = ArtworkStatus.AVAILABLE,
    val category: ArtworkCategory = ArtworkCategory.LANDSCAPE,
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("artwork_date") val artworkDate: String = "",
    @SerialName("updated_at") val updatedAt: String = "",
    @SerialName("display_order") val displayOrder: Int = 0
)
