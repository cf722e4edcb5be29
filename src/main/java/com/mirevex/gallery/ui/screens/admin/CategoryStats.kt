/*
 * Immutable value pairing an artwork category with its count and soldCount.
 */
package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.ArtworkCategory

data class CategoryStats(
    val category: ArtworkCategory,
    val count: Int,
    val soldCount: Int
)
