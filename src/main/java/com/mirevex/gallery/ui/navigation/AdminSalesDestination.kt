/*
 * Wraps the admin sales screen as a destination that takes no arguments and only exits backward.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminSalesScreen

// Admin > sales screen
// Args: none
@Composable
fun AnimatedContentScope.AdminSalesDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Back removes this entry from the stack, showing the previous destination.
    AdminSalesScreen(navigateBack = { navController.popBackStack() })
}
