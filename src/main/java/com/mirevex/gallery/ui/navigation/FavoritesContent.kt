/*
 * Hosts the favorites destination. Tapping an artwork pushes that artwork's detail route, and back
 * pops this entry.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.favorites.FavoritesScreen

internal class FavoritesContent(private val navController: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The id arrives when the lambda is called, so one remembered instance serves whichever
        // artwork is tapped.
        val onArtworkClick = remember(navController) { { artworkId: String -> navController.navigate(NavRoutes.ArtworkDetail.createRoute(artworkId)) } }
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        FavoritesScreen(onArtworkClick, onBack)
    }
}
