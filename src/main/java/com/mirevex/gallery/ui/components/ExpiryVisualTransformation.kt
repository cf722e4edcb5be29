/*
 * Shows an expiry field as MM/YY by inserting a slash after the second digit, and maps cursor
 * offsets across that slash without changing the stored text.
 */
package com.mirevex.gallery.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * 到期月份輸入框顯示 "MM/YY"。
 *
 * 只取前 4 碼數字，超過 2 碼時在第 2 碼後插入 `/`。
 */
class ExpiryVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // Non-digits are dropped and only the first four digits are kept, so the input 12a345
        // shows as 12/34.
        val digits = buildString {
            for (c in text.text) if (c.isDigit()) append(c)
        }.take(4)
        if (digits.length <= 2) {
            return TransformedText(AnnotatedString(digits), OffsetMapping.Identity)
        }
        val month = digits.substring(0, 2)
        val year = digits.substring(2)
        val display = "$month/$year"
        // Offsets past 2 shift by one for the slash: original 3 maps to transformed 4, and
        // transformed 3 (just after the slash) maps back to 2.
        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int =
                if (offset > 2) offset + 1 else offset

            override fun transformedToOriginal(offset: Int): Int =
                if (offset > 2) (offset - 1).coerceAtLeast(2) else offset
        }
        return TransformedText(AnnotatedString(display), mapping)
    }
}
