/*
 * Inserts a hyphen into postal codes for display only, at a country-specific index from
 * hyphenPosition, and keeps cursor offsets aligned across it. formatPostalForDisplay applies the
 * same rule to a stored value outside a text field. A code no longer than the split index, or a
 * country without a rule, is shown unchanged.
 */
package com.mirevex.gallery.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 郵遞區號顯示格式化（依國家不同要不要加連字號）。
 *
 * - TW：第 3 碼後加 `-`。
 * - PT：第 4 碼後加 `-`。
 * - US：第 5 碼後加 `-`。
 * - 其他國家：不加 `-`。
 *
 * 本 transformation 只負責 display。
 */
class PostalCodeVisualTransformation(
    private val isoCode: String?
) : VisualTransformation {

    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val hyphenAt = hyphenPosition(isoCode)
        // A code of exactly hyphenAt characters gets no hyphen yet, so a trailing dash never
        // appears while the user is typing.
        if (hyphenAt == null || raw.length <= hyphenAt) {
            return TransformedText(AnnotatedString(raw), OffsetMapping.Identity)
        }
        val formatted = raw.substring(0, hyphenAt) + "-" + raw.substring(hyphenAt)
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                if (offset > hyphenAt) offset + 1 else offset

            // Positions after the hyphen move back by one, and the spot just after the hyphen maps
            // to hyphenAt: for US, transformed 6 maps to 5 and transformed 7 maps to 6.
            override fun transformedToOriginal(offset: Int): Int =
                if (offset > hyphenAt) (offset - 1).coerceAtLeast(hyphenAt) else offset
        }
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}

/** 決定 ISO 代碼要不要在 index N 後插入連字號；回 null 表示不插。 */
private fun hyphenPosition(isoCode: String?): Int? = when (isoCode?.lowercase()) {
    "tw" -> 3
    "pt" -> 4
    "us" -> 5
    else -> null
}

/** 把儲存值轉為顯示格式。 */
fun formatPostalForDisplay(raw: String, isoCode: String?): String {
    val pos = hyphenPosition(isoCode) ?: return raw
    if (raw.length <= pos) return raw
    return raw.substring(0, pos) + "-" + raw.substring(pos)
}
