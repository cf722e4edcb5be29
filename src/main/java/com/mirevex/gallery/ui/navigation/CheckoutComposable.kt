/*
 * Hosts the checkout screen inside the checkout flow graph, reading the artwork id from the route
 * and sharing one CheckoutViewModel with the review step.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.checkout.CheckoutScreen
import com.mirevex.gallery.ui.screens.checkout.CheckoutViewModel

class CheckoutComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // A missing argument becomes an empty string, which is also passed into the review route.
        val artworkId = backStackEntry.arguments?.getString("artworkId") ?: ""
        // getBackStackEntry throws if CheckoutFlow is not on the back stack, so this screen must
        // be reached through that graph.
        val parentEntry = remember(backStackEntry) {
            navController.getBackStackEntry(NavRoutes.CheckoutFlow.route)
        }
        // Scoping to the flow entry lets the review screen get this same instance and state.
        val checkoutViewModel: CheckoutViewModel = hiltViewModel(parentEntry)

        CheckoutScreen(
            artworkId = artworkId,
            onBack    = { navController.popBackStack() },
            onReview  = { navController.navigate(NavRoutes.CheckoutReview.createRoute(artworkId)) },
            onGallery = { navController.navigate(NavRoutes.Gallery.route) },
            vm        = checkoutViewModel,
        )
    }
}
