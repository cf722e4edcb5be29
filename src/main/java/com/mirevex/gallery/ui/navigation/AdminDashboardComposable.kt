/*
 * Wires the admin dashboard screen into navigation by turning each of its callbacks into a
 * navigate call on the held NavHostController. The invoke signature matches a destination's
 * content lambda, but neither the scope nor the back stack entry is read.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminDashboardScreen

class AdminDashboardComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        AdminDashboardScreen(
            onAddArtwork  = { navController.navigate(NavRoutes.AdminAddArtwork.route) },
            onEditArtwork = { artworkId ->
                navController.navigate(NavRoutes.AdminEditArtwork.createRoute(artworkId))
            },
            onSales       = { navController.navigate(NavRoutes.AdminSales.route) },
            onAbout       = { navController.navigate(NavRoutes.AdminProfile.route) },
            onCustomers   = { navController.navigate(NavRoutes.AdminCustomers.route) },
            onCoupons     = { navController.navigate(NavRoutes.AdminCoupons.route) },
            onLogout      = {
                navController.navigate(NavRoutes.Gallery.route) {
                    // popUpTo(0) with inclusive clears the whole back stack before Gallery is
                    // pushed, so after logout Back cannot return to any admin screen.
                    popUpTo(0) { inclusive = true }
                }
            },
        )
    }
}
