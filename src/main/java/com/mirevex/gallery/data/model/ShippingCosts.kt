/*
 * Fixed shipping fee for each zone; getCost maps every ShippingZone to its constant, with Taiwan
 * free.
 */
package com.mirevex.gallery.data.model

object ShippingCosts {
    const val TAIWAN = 0.0
    const val ASIA = 800.0
    const val WORLD = 1100.0

    fun getCost(zone: ShippingZone): Double = when (zone) {
        ShippingZone.TAIWAN -> TAIWAN
        ShippingZone.ASIA -> ASIA
        ShippingZone.WORLD -> WORLD
    }
}
