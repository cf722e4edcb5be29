/*
 * A serializable record that holds a single item title.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class ShippedItemPayload(
    val title: String,
)
