/*
 * Places the admin coupon screen in the navigation graph; it reads no route arguments.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminCouponsScreen

// Admin > coupons manage screen
// Args: none
@Composable
fun AnimatedContentScope.AdminCouponsDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Back pops this entry off the stack, revealing whatever destination lies beneath it.
    AdminCouponsScreen(navigateBack = { navController.popBackStack() })
}
