/*
 * Shows a count as plain text, and is used as the content of the sales badge.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.AdminDashboardBadgeCount(count: Int) {
    Text(count.toString())
}
