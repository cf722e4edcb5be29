package com.mirevex.gallery.data.repository

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The address parts of an OpenCage result. Every part may be absent, depending on the place.
 */
@Serializable
data class OpenCageComponents(
    val road: String? = null,
    @SerialName("house_number") val houseNumber: String? = null,
    val suburb: String? = null,
    val city: String? = null,
    val town: String? = null,
    val village: String? = null,
    val county: String? = null,
    val state: String? = null,
    val postcode: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
)
