package com.mirevex.gallery.data.local

import androidx.room.TypeConverter

/**
 * Room converters for GalleryDatabase. String lists are stored newline-joined, the same form
 * ArtworkEntity.additionalImageUrls uses.
 */
class AppTypeConverters {
    @TypeConverter
    fun fromStringList(value: List<String>): String = value.joinToString("\n")

    @TypeConverter
    fun toStringList(value: String): List<String> =
        if (value.isBlank()) emptyList() else value.split("\n").filter { it.isNotBlank() }
}
