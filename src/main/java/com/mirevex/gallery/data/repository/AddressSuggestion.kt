/*
 * Holds one address lookup result: full formatted text plus its parts.
 */
package com.mirevex.gallery.data.repository

data class AddressSuggestion(
    val formatted: String,
    val road: String,
    val city: String,
    val state: String,
    val postcode: String,
)
