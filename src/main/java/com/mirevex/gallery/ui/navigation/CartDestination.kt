/*
 * Maps the cart screen's callbacks onto navigation: back pops the stack, checkout opens the
 * checkout route, and an item tap opens that artwork's detail.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.cart.CartScreen

// Cart screen
// Args:none
@Composable
fun AnimatedContentScope.CartDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Checkout and detail both push new entries on top of the cart, so backing out of either
    // returns here.
    CartScreen(
        onBack = { navController.popBackStack() },
        onCheckout = { navController.navigate(NavRoutes.CartCheckout.route) },
        onDetailClick = { artworkId -> 
            navController.navigate(NavRoutes.ArtworkDetail.createRoute(artworkId)) 
        }
    )
}
