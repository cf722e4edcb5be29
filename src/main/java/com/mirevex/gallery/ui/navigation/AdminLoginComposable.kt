/*
 * Connects the admin login screen to navigation: Back pops, while a successful login opens the
 * dashboard.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminLoginScreen

class AdminLoginComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        AdminLoginScreen(
            onBack = { navController.popBackStack() },
            onLogin = {
                navController.navigate(NavRoutes.AdminDashboard.route) {
                    // Removing the login entry itself means Back from the dashboard skips the
                    // login screen.
                    popUpTo(NavRoutes.AdminLogin.route) { inclusive = true }
                }
            },
        )
    }
}
