/*
 * Hosts the admin customer screen as a destination whose only wiring is its back action.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminCustomersScreen

// Admin > customers screen
// Args: none
@Composable
fun AnimatedContentScope.AdminCustomersDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // The back callback pops the current entry, so the previous screen resumes.
    AdminCustomersScreen(navigateBack = { navController.popBackStack() })
}
