/*
 * Holds one serializable artwork record with parallel English and Chinese text fields, and maps
 * its status and category enums to labels in either language. Snake_case JSON keys map to
 * properties through SerialName, and because every property has a default, a missing key decodes
 * to an empty, zero or default value instead of failing.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Price is a bare Double with the currency code kept separately, defaulting to TWD, while status
 * and category default to AVAILABLE and LANDSCAPE when absent.
 */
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

/**
 * Exhaustive `when` over the enum, so adding a status breaks compilation until its label is added
 * here. English is the default.
 */
fun ArtworkStatus.toDisplayString(isZh: Boolean = false): String = when (this) {
    ArtworkStatus.AVAILABLE -> if (isZh) "可購買" else "Available"
    ArtworkStatus.SOLD -> if (isZh) "已售出" else "Sold"
}

/**
 * Follows the same exhaustive pattern as the status labels, so OTHERS.toDisplayString(true) gives
 * 其他 and the no-argument call gives Others.
 */
fun ArtworkCategory.toDisplayString(isZh: Boolean = false): String = when (this) {
    ArtworkCategory.LANDSCAPE  -> if (isZh) "風景" else "Landscape"
    ArtworkCategory.CITYSCAPE  -> if (isZh) "街景" else "Cityscape"
    ArtworkCategory.ARCHITECTURE -> if (isZh) "建築" else "Architecture"
    ArtworkCategory.INTERIOR   -> if (isZh) "室內" else "Interior"
    ArtworkCategory.GASTRONOMY -> if (isZh) "美食" else "Gastronomy"
    ArtworkCategory.OTHERS    -> if (isZh) "其他" else "Others"
}
