package com.mirevex.gallery.data.model

import android.content.Context
import androidx.annotation.StringRes
import com.mirevex.gallery.R
import kotlin.text.Regex

/**
 * Shipping carriers the admin can pick from when entering a tracking number.
 *
 * Chunghwa Post is listed first and is the fallback for unknown carriers;
 * the two international carriers are listed after. To add a new
 * carrier: append a constant here with its display name, tracking-number
 * format, and tracking URL.
 *
 * Tracking number format ([trackingPattern]):
 * - Chunghwa Post: 12–14 digits
 * - DHL Express: 10 or 11 digits
 * - FedEx International: 12 / 15 / 20 digits (common length families)
 *
 * Validation and URL builders strip whitespace and dashes from the
 * tracking number first.
 */
enum class Carrier(
    val displayName: String,
    val isInternational: Boolean,
    private val trackingPattern: Regex,
    @StringRes val formatHintRes: Int,
    val maxTrackingLength: Int,
) {
    /**
     * Each maxTrackingLength equals the longest length its pattern accepts, e.g. 14 for 12–14
     * digits.
     */
    CHUNGHWA_POST(
        displayName = "Chunghwa Post Co., Ltd.",
        isInternational = false,
        trackingPattern = Regex("^\\d{12,14}$"),
        formatHintRes = R.string.carrier_hint_chunghwa,
        maxTrackingLength = 14,
    ),
    DHL(
        displayName = "DHL",
        isInternational = true,
        trackingPattern = Regex("^\\d{10,11}$"),
        formatHintRes = R.string.carrier_hint_dhl,
        maxTrackingLength = 11,
    ),
    /**
     * Only these three lengths pass. A 13-digit number fails even though it falls between them.
     */
    FEDEX(
        displayName = "FedEx",
        isInternational = true,
        trackingPattern = Regex("^(\\d{12}|\\d{15}|\\d{20})$"),
        formatHintRes = R.string.carrier_hint_fedex,
        maxTrackingLength = 20,
    );

    /** Localised hint text describing this carrier's tracking-number format. */
    fun formatHint(context: Context): String =
        context.getString(formatHintRes)

    /** Returns true if [raw] passes this carrier's format check. */
    fun isValidTracking(raw: String): Boolean =
        raw.filterNot { it.isWhitespace() || it == '-' }.matches(trackingPattern)

    // ── Input sanitisation ────────────────────────────────────────────────────
    //
    // All carriers accept digits only as typed input.

    /** True if the user may type / paste this character in the tracking field. */
    fun isAllowedInputChar(c: Char): Boolean = c.isDigit()

    /** Strips disallowed characters. */
    fun sanitizeInput(raw: String): String =
        raw.filter { isAllowedInputChar(it) }

    /**
     * Builds the public tracking-page URL for [raw].
     * Whitespace and dashes are stripped from the tracking number.
     */
    fun trackingUrl(raw: String): String {
        // Separators are removed before building the URL, so "1234-5678 90" becomes "1234567890".
        val noSep = raw.filterNot { it.isWhitespace() || it == '-' }
        return when (this) {
            // This URL does not include the tracking number, unlike the other carriers.
            CHUNGHWA_POST -> "https://postserv.post.gov.tw/"
            DHL           -> "https://www.dhl.com/global-en/home/tracking.html?tracking-id=$noSep&submit=1"
            FEDEX         -> "https://www.fedex.com/fedextrack/?trknbr=$noSep"
        }
    }

    companion object {
        /**
         * Reverse lookup by display name or enum name, ignoring case.
         * Returns `null` if the value is blank or doesn't match a known carrier.
         */
        fun fromStoredName(value: String?): Carrier? =
            if (value.isNullOrBlank()) null
            else {
                // Trims and lowercases before comparing, so " dhl " and "Chunghwa Post Co., Ltd."
                // both resolve.
                val normalized = value.trim().lowercase()
                entries.find {
                    it.displayName.lowercase() == normalized ||
                        it.name.lowercase() == normalized
                }
            }

        /**
         * Builds the tracking page URL for [carrierString] (a stored display name
         * or enum name). Falls back to the Chunghwa Post page for unknown values.
         */
        fun trackingUrlFor(carrierString: String?, trackingNumber: String): String {
            val carrier = fromStoredName(carrierString)
            // Unknown, null or blank carrier names get the same page as CHUNGHWA_POST, and the
            // tracking number is dropped.
            return carrier?.trackingUrl(trackingNumber) ?: "https://postserv.post.gov.tw/"
        }
    }
}
