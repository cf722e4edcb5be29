package com.mirevex.gallery.data.model

/**
 * Exhaustive `when` over the enum, so adding a status breaks compilation until its label is added
 * here. English is the default.
 */
fun ArtworkStatus.toDisplayString(isZh: Boolean = false): String = when (this) {
    ArtworkStatus.AVAILABLE -> if (isZh) "可購買" else "Available"
    ArtworkStatus.SOLD -> if (isZh) "已售出" else "Sold"
}

fun ArtworkCategory.toDisplayString(isZh: Boolean = false): String = when (this) {
    ArtworkCategory.LANDSCAPE  -> if (isZh) "風景" else "Landscape"
    ArtworkCategory.CITYSCAPE  -> if (isZh) "街景" else "Cityscape"
    ArtworkCategory.ARCHITECTURE -> if (isZh) "建築" else "Architecture"
    ArtworkCategory.INTERIOR   -> if (isZh) "室內" else "Interior"
    ArtworkCategory.GASTRONOMY -> if (isZh) "美食" else "Gastronomy"
    ArtworkCategory.OTHERS    -> if (isZh) "其他" else "Others"
}
