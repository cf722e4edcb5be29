/*
 * Exposes the customer's order list as a navigation destination with a back action and no
 * arguments.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.orders.MyOrdersScreen

// Customer > my orders screen
// Args: none
@Composable
fun AnimatedContentScope.MyOrdersDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Back pops this entry so the prior destination is shown again.
    MyOrdersScreen(navigateBack = { navController.popBackStack() })
}
