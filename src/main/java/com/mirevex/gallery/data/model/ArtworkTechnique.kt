/*
 * Lists artwork techniques, currently only watercolor, each with an English and a Chinese display
 * name.
 */
package com.mirevex.gallery.data.model

/** Predefined artwork techniques with bilingual display names. */
enum class ArtworkTechnique(val displayEn: String, val displayZh: String) {
    WATERCOLOR("Watercolor", "水彩")
    ;

    companion object {
        /**
         * Only a whole name matches, with no trimming, so " watercolor" returns null.
         */
        fun fromString(technique: String): ArtworkTechnique? = entries.find {
            technique.equals(it.displayEn, ignoreCase = true) ||
            technique.equals(it.displayZh, ignoreCase = true)
        }
    }
}
