package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Top-level response object from OpenCage Geocoding API.
 *
 * OpenCage returns a `results` array — each element is an [OpenCageResult].
 */
@Serializable
data class OpenCageResponse(
    val results: List<OpenCageResult> = emptyList()
)
