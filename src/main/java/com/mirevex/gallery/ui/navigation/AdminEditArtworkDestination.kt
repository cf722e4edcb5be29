package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminEditArtworkScreen

// Admin > Edit Artwork screen
// Args: artworkId
// Back + After-save both pop the back stack
@Composable
fun AnimatedContentScope.AdminEditArtworkDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Extract artworkId from navigation arguments
    val artworkId = backStackEntry.arguments?.getString("artworkId") ?: ""

    // A missing artworkId argument reaches the screen as an empty string, never null. Back and a
    // finished save both pop this entry.
    AdminEditArtworkScreen(
        artworkId = artworkId,
        onBack = { navController.popBackStack() },
        onComplete = { navController.popBackStack() }
    )
}
