/*
 * Two artwork sizes, each with a dimensions string, a display label and a default price.
 */
package com.mirevex.gallery.data.model

enum class ArtworkSize(
    val dimensionString: String,
    val displayLabel: String,
    val defaultPrice: Double,
) {
    B5(
        dimensionString = "190 × 260 mm",
        displayLabel = "B5 — 190 × 260 mm",
        defaultPrice = 1_800.0,
    ),
    B6(
        dimensionString = "130 × 190 mm",
        displayLabel = "B6 — 130 × 190 mm",
        defaultPrice = 1_100.0,
    );

    /**
     * Matching is a case-sensitive substring test on either the dimensions or the enum name, so
     * "Size B6" gives B6; B5 is tried first.
     */
    companion object {
        /** Returns the matching size from a freeform dimensions string, or null if unrecognised. */
        fun fromDimensionString(dimensions: String): ArtworkSize? =
            entries.firstOrNull { size ->
                dimensions.contains(size.dimensionString) ||
                    dimensions.contains(size.name)
            }
    }
}
