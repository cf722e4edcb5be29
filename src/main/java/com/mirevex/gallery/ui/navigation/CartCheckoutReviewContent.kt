package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.checkout.CheckoutReviewScreen
import com.mirevex.gallery.ui.screens.checkout.CheckoutViewModel

/** Review step. Shares the [CheckoutViewModel] from the cart checkout flow. */
internal class CartCheckoutReviewContent(private val navController: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Scope the ViewModel to the cart-checkout-flow back-stack entry so the same
        // instance is shared across the steps of the checkout flow.
        val flowEntry = remember(backStackEntry) {
            // Throws IllegalArgumentException when the flow route is absent, so Review must not be
            // opened outside the checkout flow.
            navController.getBackStackEntry(NavRoutes.CartCheckoutFlow.route)
        }
        val checkoutVm: CheckoutViewModel = hiltViewModel(flowEntry)
        // Pops only Review; the checkout step below still holds the shared ViewModel.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Pops every entry above Gallery but keeps Gallery itself. If Gallery is not on the stack,
        // nothing is popped.
        val onBackToGallery: () -> Unit = remember(navController) { { navController.popBackStack(NavRoutes.Gallery.route, inclusive = false) } }
        CheckoutReviewScreen(checkoutVm, onBack, onBackToGallery)
    }
}
