/*
 * Shows the checkout review screen with the same flow-scoped CheckoutViewModel as the checkout
 * step, so it reviews the state that step built.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.checkout.CheckoutReviewScreen
import com.mirevex.gallery.ui.screens.checkout.CheckoutViewModel

class CheckoutReviewComposable(private val navController: NavHostController) {

    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // The CheckoutFlow entry must be on the back stack; remembering it per entry keeps the
        // view model owner stable across recompositions.
        val parentEntry = remember(backStackEntry) {
            navController.getBackStackEntry(NavRoutes.CheckoutFlow.route)
        }
        val checkoutViewModel: CheckoutViewModel = hiltViewModel(parentEntry)

        // onHome pops back to the existing Gallery entry, keeping Gallery and removing everything
        // above it.
        CheckoutReviewScreen(
            vm     = checkoutViewModel,
            onBack = { navController.popBackStack() },
            onHome = { navController.popBackStack(NavRoutes.Gallery.route, inclusive = false) },
        )
    }
}
