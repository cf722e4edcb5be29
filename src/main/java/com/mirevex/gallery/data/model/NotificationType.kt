/*
 * Three categories whose serialized forms are snake_case, so NEW_ARTWORK travels as "new_artwork"
 * and SALE_COMPLETED as "sale_completed".
 */
package com.mirevex.gallery.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    @SerialName("new_artwork")
    NEW_ARTWORK,

    @SerialName("sale_completed")
    SALE_COMPLETED,

    @SerialName("general")
    GENERAL
}
