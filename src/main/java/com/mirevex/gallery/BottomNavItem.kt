/*
 * Describes one bottom navigation entry: route, label resource, and selected and unselected icons.
 */
package com.mirevex.gallery

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
)
