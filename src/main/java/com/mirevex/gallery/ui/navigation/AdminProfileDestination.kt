/*
 * Connects the admin profile screen to the navigation controller, supplying just a back handler.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminProfileScreen

// Admin > profile screen
// Args: none
@Composable
fun AnimatedContentScope.AdminProfileDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Popping the back stack closes this screen and shows the previous entry again.
    AdminProfileScreen(navigateBack = { navController.popBackStack() })
}
