/*
 * Account role, artist or admin, serialized as lowercase strings.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UserRole {
    @SerialName("artist") ARTIST,
    @SerialName("admin") ADMIN
}
