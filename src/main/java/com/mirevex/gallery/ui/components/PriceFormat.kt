package com.mirevex.gallery.ui.components

import java.util.Locale

/** "NT$1,800" for TWD; other currencies get their symbol or code in front. Cents show only when present. */
fun formatPrice(price: Double, currency: String): String {
    val symbol = when (currency.uppercase()) {
        "TWD" -> "NT$"
        "USD" -> "US$"
        "EUR" -> "€"
        else -> "$currency "
    }
    val pattern = if (price % 1.0 == 0.0) "%,.0f" else "%,.2f"
    return symbol + String.format(Locale.US, pattern, price)
}

@JvmName("formatPriceOf")
fun Double.formatPrice(currency: String): String = formatPrice(this, currency)
