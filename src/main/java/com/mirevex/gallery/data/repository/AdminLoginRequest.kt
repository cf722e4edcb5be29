package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

/**
 * Encoded with username and password as JSON keys; visible within this module.
 */
@Serializable
internal data class AdminLoginRequest(val username: String, val password: String)
