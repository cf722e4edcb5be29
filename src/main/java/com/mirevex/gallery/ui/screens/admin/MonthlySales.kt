/*
 * Immutable value holding a month label as text, with an amount and count.
 */
package com.mirevex.gallery.ui.screens.admin

data class MonthlySales(
    val month: String,
    val amount: Double,
    val count: Int
)
