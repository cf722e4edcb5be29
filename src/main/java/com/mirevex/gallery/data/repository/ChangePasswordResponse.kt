/*
 * Serializable reply where ok reports success and error is optional, defaulting to null.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable internal data class ChangePasswordResponse(val ok: Boolean, val error: String? = null)
