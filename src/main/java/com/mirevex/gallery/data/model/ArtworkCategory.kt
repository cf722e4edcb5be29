/*
 * Lists artwork categories, each serialized under a lowercase name via @SerialName.
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class ArtworkCategory {
    /**
     * A JSON string outside these six names fails to decode.
     */
    @SerialName("landscape") LANDSCAPE,
    @SerialName("cityscape") CITYSCAPE,
    @SerialName("architecture") ARCHITECTURE,
    @SerialName("interior") INTERIOR,
    @SerialName("gastronomy") GASTRONOMY,
    @SerialName("others") OTHERS,
}
