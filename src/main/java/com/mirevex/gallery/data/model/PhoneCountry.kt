/*
 * Holds one country's phone-number rules and shipping zone, and formats typed digits into
 * space-separated groups, with an optional prefix for the full number.
 */
package com.mirevex.gallery.data.model

data class PhoneCountry(
    val name: String,
    val nameZh: String,
    val flag: String,
    val dialCode: String,
    val zone: ShippingZone,
    val isoCode: String,
    val postalSupported: Boolean,
    val phoneMinDigits: Int,
    val phoneMaxDigits: Int,
    val mobileFirstDigits: List<Char> = emptyList(),
    /** 於 [formatFullPhone] 時置於格式化號碼之前之字串。 */
    val mobilePrefix: String = "",
    /** 自使用者所輸入數字序列由左到右之分段長度；空表示不分段。 */
    val phoneFormatGroups: List<Int> = emptyList(),
    /** UI 輔助用之文字範例。 */
    val phonePlaceholder: String = ""
) {
    /**
     * 將使用者已輸入之字串僅保留數字，並依 [phoneFormatGroups] 以空格分段以供顯示；
     * 超出分段總長之餘位直接接在最後一段之後。
     */
    fun formatForDisplay(digits: String): String {
        val raw = digits.filter { it.isDigit() }
        if (raw.isEmpty()) return raw

        val segs = phoneFormatGroups
        if (segs.isEmpty()) return raw

        val sb = StringBuilder()
        var idx = 0
        segs.forEachIndexed { i, len ->
            if (idx >= raw.length) return@forEachIndexed
            if (i > 0) sb.append(' ')
            val end = minOf(idx + len, raw.length)
            sb.append(raw, idx, end)
            idx = end
        }
        // With groups [3,4], "123456789" gives "123 456789".
        if (idx < raw.length) sb.append(raw, idx, raw.length)
        return sb.toString()
    }

    /**
     * Empty or digit-free input still yields mobilePrefix alone.
     */
    fun formatFullPhone(typedDigits: String): String =
        mobilePrefix + formatForDisplay(typedDigits)
}
