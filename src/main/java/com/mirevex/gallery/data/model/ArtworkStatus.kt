/*
 * Two sale states of an artwork, serialized as the lowercase strings "available" and "sold".
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ArtworkStatus {
    @SerialName("available") AVAILABLE,
    @SerialName("sold") SOLD
}
