/*
 * An immutable city and state pair that compares by value.
 */
package com.mirevex.gallery.data.repository

data class PostalLookupResult(
    val city: String,
    val state: String   // e.g. "Hawaii"
)
