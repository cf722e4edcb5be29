/*
 * Builds the app's navigation graph as one NavHost that opens on the gallery and shares a single
 * NavHostController with every destination, so screens push and pop routes themselves. The gallery
 * instead receives navigation lambdas, while onSecretTap is handed to both the gallery's long
 * press and the About screen. Two nested graphs group cart checkout and single-artwork checkout,
 * and the four transition lambdas set the default animations for every destination.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation
import com.mirevex.gallery.ui.screens.gallery.GalleryScreen

@Composable
fun GalleryNavHost(
    navController: NavHostController,
    modifier: Modifier = Modifier,
    onSecretTap: () -> Unit = {},
) {
    NavHost(
        navController = navController,
        startDestination = NavRoutes.Gallery.route,
        modifier = modifier,
        enterTransition = { slideInHorizontally(tween(280)) { it / 4 }  + fadeIn(tween(280)) },
        exitTransition = { fadeOut(tween(160)) },
        popEnterTransition = { fadeIn(tween(240)) },
        popExitTransition = { slideOutHorizontally(tween(240)) { it / 4 } + fadeOut(tween(240)) },
    ) {
        // As the start destination, the gallery sits at the bottom of the back stack, and its
        // callbacks push new entries on top without popping it.
        composable(NavRoutes.Gallery.route) {
            GalleryScreen(
                onArtworkClick = { id ->
                    navController.navigate(NavRoutes.ArtworkDetail.createRoute(id))
                },
                onLongPressEastereggs = onSecretTap,
                onNavigateToCart = { navController.navigate(NavRoutes.Cart.route) },
                onNavigateToMyOrders = { navController.navigate(NavRoutes.MyOrders.route) },
            )
        }
        composable(NavRoutes.MyOrders.route) { MyOrdersDestination(navController, it) }
        composable(NavRoutes.Cart.route) { CartDestination(navController, it) }
        // Navigating to the CartCheckoutFlow route opens CartCheckout first, and
        // CartCheckoutReview lives inside the same nested graph.
        navigation(
            startDestination = NavRoutes.CartCheckout.route,
            route = NavRoutes.CartCheckoutFlow.route,
        ) {
            composable(NavRoutes.CartCheckout.route) { CartCheckoutContent(navController).Content(this, it) }
            composable(NavRoutes.CartCheckoutReview.route) { CartCheckoutReviewContent(navController).Content(this, it) }
        }
        // The detail route declares artworkId as a string argument, and the gallery's artwork
        // click builds this route through createRoute(id).
        composable(
            NavRoutes.ArtworkDetail.route,
            arguments = listOf(navArgument("artworkId") { type = NavType.StringType }),
        ) { ArtworkDetailContent(navController).Content(this, it) }
        // About gets the same onSecretTap callback as the gallery's long press, so either screen
        // can trigger it.
        composable(NavRoutes.About.route) { AboutContent(navController, onSecretTap).Content(this, it) }
        composable(NavRoutes.Favorites.route) { FavoritesContent(navController).Content(this, it) }
        composable(NavRoutes.Contact.route) { ContactContent(navController).Content(this, it) }
        // Both checkout steps declare artworkId, so every route into this flow has to carry that
        // argument.
        navigation(
            startDestination = NavRoutes.Checkout.route,
            route = NavRoutes.CheckoutFlow.route,
        ) {
            composable(
                NavRoutes.Checkout.route,
                arguments = listOf(navArgument("artworkId") { type = NavType.StringType }),
            ) { CheckoutComposable(navController)(this, it) }
            composable(
                NavRoutes.CheckoutReview.route,
                arguments = listOf(navArgument("artworkId") { type = NavType.StringType }),
            ) { CheckoutReviewComposable(navController)(this, it) }
        }
        // Admin destinations are registered at the top level rather than in a nested graph.
        composable(NavRoutes.AdminLogin.route) { AdminLoginComposable(navController)(this, it) }
        composable(NavRoutes.AdminDashboard.route) { AdminDashboardComposable(navController)(this, it) }
        composable(NavRoutes.AdminAddArtwork.route) { AdminAddArtworkDestination(navController, it) }
        // Editing needs the artworkId string, the same as the artwork detail route.
        composable(
            NavRoutes.AdminEditArtwork.route,
            arguments = listOf(navArgument("artworkId") { type = NavType.StringType }),
        ) { AdminEditArtworkDestination(navController, it) }
        composable(NavRoutes.AdminSales.route) { AdminSalesDestination(navController, it) }
        composable(NavRoutes.AdminProfile.route) { AdminProfileDestination(navController, it) }
        composable(NavRoutes.AdminCustomers.route) { AdminCustomersDestination(navController, it) }
        composable(NavRoutes.AdminCoupons.route) { AdminCouponsDestination(navController, it) }
    }
}
