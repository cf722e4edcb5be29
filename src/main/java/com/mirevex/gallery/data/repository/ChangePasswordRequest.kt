/*
 * Serializable body that carries a username with its current and new passwords.
 */
package com.mirevex.gallery.data.repository

import kotlinx.serialization.Serializable

@Serializable internal data class ChangePasswordRequest(val username: String, val current_password: String, val new_password: String)
