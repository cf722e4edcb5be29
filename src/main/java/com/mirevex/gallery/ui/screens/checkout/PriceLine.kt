/*
 * Lays out one summary row with the label on the left and the amount at the right. Setting
 * highlighted switches both texts to bold titleMedium instead of normal bodyMedium.
 */
package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One label / amount row of the order summary; the highlighted row is the total. */
@Composable
fun PriceLine(label: String, value: String, highlighted: Boolean = false) {
    val style = if (highlighted) MaterialTheme.typography.titleMedium else MaterialTheme.typography.bodyMedium
    val weight = if (highlighted) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        // weight(1f) gives the label all the leftover width, so the value sits at the right edge
        // at its natural width, however long the label is.
        Text(label, style = style, fontWeight = weight, modifier = Modifier.weight(1f))
        Text(value, style = style, fontWeight = weight)
    }
}
