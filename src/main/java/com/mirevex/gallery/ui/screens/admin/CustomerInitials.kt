/*
 * Draws one capital letter in bold gold title type, centred in a Box, to stand for a customer.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.ui.theme.gold

@Composable
internal fun CustomerInitials(customer: Customer) {
    // With no modifier the Box only wraps the text.
    Box(contentAlignment = Alignment.Center) {
        // First letter of the name, else of the e-mail, else a placeholder
        val initial = customer.name.firstOrNull()?.toString()?.uppercase()
            ?: customer.email.firstOrNull()?.toString()?.uppercase()
            ?: "?"
        // For example, name "ann" gives "A", an empty name with e-mail "bob@x" gives "B", and both
        // empty give "?".
        Text(initial, color = gold, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium)
    }
}
