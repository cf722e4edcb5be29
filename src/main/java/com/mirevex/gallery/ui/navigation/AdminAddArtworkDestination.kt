package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.admin.AdminAddArtworkScreen

// Admin > Add Artwork screen
// Args: none
// Back + After-save both pop the back stack
@Composable
fun AnimatedContentScope.AdminAddArtworkDestination(
    navController: NavHostController,
    backStackEntry: NavBackStackEntry
) {
    // Back and a finished save both pop this entry, so the screen that opened it is shown again.
    AdminAddArtworkScreen(
        onBack = { navController.popBackStack() },
        onComplete = { navController.popBackStack() }
    )
}
