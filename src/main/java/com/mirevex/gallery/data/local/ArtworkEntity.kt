package com.mirevex.gallery.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room entity for locally cached artworks.
 * Mirrors the Artwork data class but stored as flat columns.
 */
@Entity(tableName = "artworks")
data class ArtworkEntity(
    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: String,

    @ColumnInfo(name = "title")
    val title: String = "",

    @ColumnInfo(name = "title_zh")
    val titleZh: String = "",

    @ColumnInfo(name = "technique")
    val technique: String = "",

    @ColumnInfo(name = "technique_zh")
    val techniqueZh: String = "",

    @ColumnInfo(name = "dimensions")
    val dimensions: String = "",

    @ColumnInfo(name = "price")
    val price: Double = 0.0,

    @ColumnInfo(name = "currency")
    val currency: String = "TWD",

    @ColumnInfo(name = "description")
    val description: String = "",

    @ColumnInfo(name = "description_zh")
    val descriptionZh: String = "",

    @ColumnInfo(name = "image_url")
    val imageUrl: String = "",

    @ColumnInfo(name = "additional_image_urls")
    val additionalImageUrls: String = "",

    @ColumnInfo(name = "video_url")
    val videoUrl: String = "",

    @ColumnInfo(name = "status")
    val status: String = "available",

    @ColumnInfo(name = "category")
    val category: String = "landscape",

    @ColumnInfo(name = "created_at")
    val createdAt: String = "",

    @ColumnInfo(name = "artwork_date")
    val artworkDate: String = "",

    @ColumnInfo(name = "updated_at")
    val updatedAt: String = "",

    @ColumnInfo(name = "display_order")
    val displayOrder: Int = 0,

    @ColumnInfo(name = "cached_at")
    val cachedAt: Long = System.currentTimeMillis()
)
