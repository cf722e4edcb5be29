/*
 * Holds one geocoding result; missing JSON fields fall back to null formatted text and default
 * components.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class OpenCageResult(
    val formatted: String? = null,
    val components: OpenCageComponents = OpenCageComponents()
)
