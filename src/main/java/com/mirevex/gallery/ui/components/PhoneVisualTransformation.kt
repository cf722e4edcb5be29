/*
 * Formats a phone number for display using the country's group sizes, with spaces as separators,
 * and maps cursor positions between the raw digits and the spaced text. The spaced string comes
 * from country.formatForDisplay, while the offset mapping is built here from phoneFormatGroups, so
 * the mapping lines up only where spaces fall at those group boundaries.
 */
package com.mirevex.gallery.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import com.mirevex.gallery.data.model.PhoneCountry

/** 依 country.phoneFormatGroups 格式化數字顯示，空格當視覺分隔。 */
class PhoneVisualTransformation(
    private val country: PhoneCountry
) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val groups = country.phoneFormatGroups
        val raw = text.text.filter { it.isDigit() }
        // With no groups or no digits there is nothing to split, so the digits are shown as they
        // are with an identity mapping.
        if (groups.isEmpty() || raw.isEmpty()) {
            return TransformedText(AnnotatedString(raw), OffsetMapping.Identity)
        }
        val formatted = country.formatForDisplay(raw)
        // 累積 boundary：原始 offset 超過幾個 boundary，transformed 位置就要加幾
        val boundaries = mutableListOf<Int>()
        // Boundaries are running sums of every group except the last, so groups [3,3,4] give
        // [3,6]; no space follows the last group.
        run {
            var acc = 0
            for (i in 0 until groups.lastIndex) {
                acc += groups[i]
                boundaries += acc
            }
        }
        val mapping = object : OffsetMapping {
            // Adds one for each boundary the offset has passed; with [3,6], offset 4 becomes 5,
            // while offset 3 stays 3 so the cursor sits before the space. The result is capped at
            // the formatted length.
            override fun originalToTransformed(offset: Int): Int {
                var add = 0
                for (b in boundaries) {
                    if (offset > b) add++ else break
                }
                return (offset + add).coerceAtMost(formatted.length)
            }

            // Subtracts the spaces before the position: in "091 234 567", position 5 has one space
            // before it, which gives original offset 4.
            override fun transformedToOriginal(offset: Int): Int {
                if (offset <= 0) return 0
                val capped = offset.coerceAtMost(formatted.length)
                var spaces = 0
                for (i in 0 until capped) if (formatted[i] == ' ') spaces++
                return (capped - spaces).coerceAtLeast(0)
            }
        }
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
