/*
 * Wraps the shared sales icon in a clickable button that calls onSalesClick. It forms the content
 * of the badged sales box.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BoxScope.AdminDashboardSalesButton(onSalesClick: () -> Unit) {
    IconButton(onClick = onSalesClick, content = AdminDashboardTopBarContent.salesIcon)
}
