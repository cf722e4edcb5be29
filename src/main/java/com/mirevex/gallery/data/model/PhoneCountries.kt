/*
 * Holds the fixed list of phone countries, here a single entry, plus a default and a lookup by
 * name.
 */
package com.mirevex.gallery.data.model

object PhoneCountries {
    val ALL: List<PhoneCountry> = listOf(
        // —— 台灣 ——
        PhoneCountry(
            "Taiwan", "台灣", "🇹🇼", "+886",
            ShippingZone.TAIWAN, "tw", true,
            9, 9, listOf('9'),
            "9", listOf(2, 3, 3),
            "XX XXX XXX",
        ),
    )

    /**
     * first() throws on an empty list, so ALL must keep at least one entry.
     */
    val DEFAULT: PhoneCountry = ALL.first() // Taiwan 為第一個

    /**
     * Exact, case-sensitive match on name; returns null when no entry matches.
     */
    fun findByName(name: String): PhoneCountry? =
        ALL.find { it.name == name }
}
