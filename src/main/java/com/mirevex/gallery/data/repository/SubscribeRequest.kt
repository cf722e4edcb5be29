/*
 * Serializable payload holding an email and a language, with device_id defaulting to null when
 * omitted.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class SubscribeRequest(
    val email: String,
    val language: String,
    val device_id: String? = null,
)
