package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.checkout.CheckoutScreen
import com.mirevex.gallery.ui.screens.checkout.CheckoutViewModel

/** Checkout step. Every step of the flow shares one [CheckoutViewModel]. */
internal class CartCheckoutContent(private val navController: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Scope the ViewModel to the cart-checkout-flow back-stack entry so the same
        // instance is shared across the steps of the checkout flow.
        val flowEntry = remember(backStackEntry) {
            // getBackStackEntry throws IllegalArgumentException if the flow route is not on the
            // back stack, so this step must only be reached inside that flow.
            navController.getBackStackEntry(NavRoutes.CartCheckoutFlow.route)
        }
        val checkoutVm: CheckoutViewModel = hiltViewModel(flowEntry)
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        // Pushes Review on top of this entry, so Review's back action returns here with the same
        // ViewModel state.
        val onNext = remember(navController) { { navController.navigate(NavRoutes.CartCheckoutReview.route) } }
        // Pushes Gallery on top, leaving the checkout entries below it on the stack.
        val onGoToGallery = remember(navController) { { navController.navigate(NavRoutes.Gallery.route) } }
        CheckoutScreen("", onBack, onNext, onGoToGallery, checkoutVm)
    }
}
