/*
 * Hosts the artwork detail destination. It reads the artwork id from the back-stack arguments and
 * connects the screen's back, cart, contact and other-artwork actions to the nav controller.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.detail.ArtworkDetailScreen

internal class ArtworkDetailContent(private val navController: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing arguments bundle or a missing key falls back to an empty id instead of null.
        val artworkId  = backStackEntry.arguments?.getString("artworkId") ?: ""
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        val onGoToCart = remember(navController) { { navController.navigate(NavRoutes.Cart.route) } }
        val onGoToContact = remember(navController) { { navController.navigate(NavRoutes.Contact.route) } }
        // Each call pushes a new detail entry on top of this one, so back returns to the artwork
        // opened before it.
        val onOpenOtherArtwork = remember(navController) { { otherId: String -> navController.navigate(NavRoutes.ArtworkDetail.createRoute(otherId)) } }
        ArtworkDetailScreen(artworkId, onBack, onGoToCart, onGoToContact, onOpenOtherArtwork)
    }
}
