package com.mirevex.gallery.data.local

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.ArtworkStatus

/** Delimiter used to join/split additional image URLs stored in the database. */
private const val URL_LIST_DELIMITER = "\n"

/**
 * Converts an [Artwork] domain model to a local [ArtworkEntity].
 * The additionalImageUrls list is joined into a single string with a delimiter.
 */
fun Artwork.toEntity(): ArtworkEntity = ArtworkEntity(
    id = id,
    title = title,
    titleZh = titleZh,
    technique = technique,
    techniqueZh = techniqueZh,
    dimensions = dimensions,
    price = price,
    currency = currency,
    description = description,
    descriptionZh = descriptionZh,
    imageUrl = imageUrl,
    additionalImageUrls = additionalImageUrls.joinToString(URL_LIST_DELIMITER),
    videoUrl = videoUrl,
    status = status.name.lowercase(),
    category = category.name.lowercase(),
    createdAt = createdAt,
    artworkDate = artworkDate,
    updatedAt = updatedAt,
    displayOrder = displayOrder
)

/**
 * Converts a local [ArtworkEntity] back to an [Artwork] domain model.
 * Splits the additionalImageUrls string back into a list.
 */
fun ArtworkEntity.toArtwork(): Artwork = Artwork(
    id = id,
    title = title,
    titleZh = titleZh,
    technique = technique,
    techniqueZh = techniqueZh,
    dimensions = dimensions,
    price = price,
    currency = currency,
    description = description,
    descriptionZh = descriptionZh,
    imageUrl = imageUrl,
    additionalImageUrls = if (additionalImageUrls.isBlank()) emptyList()
        else additionalImageUrls.split(URL_LIST_DELIMITER).filter { it.isNotBlank() },
    videoUrl = videoUrl,
    status = try {
        // Reverses the lowercase name written by toEntity. valueOf throws when the stored text
        // names no constant; such a row then reads as AVAILABLE instead of failing the whole load.
        ArtworkStatus.valueOf(status.uppercase())
    } catch (_: Exception) {
        ArtworkStatus.AVAILABLE
    },
    category = try {
        // Same fallback for category: unknown text reads as LANDSCAPE, matching the entity
        // default, so the row is stored as landscape if it is saved back.
        ArtworkCategory.valueOf(category.uppercase())
    } catch (_: Exception) {
        ArtworkCategory.LANDSCAPE
    },
    createdAt = createdAt,
    artworkDate = artworkDate,
    updatedAt = updatedAt,
    displayOrder = displayOrder
)
