/*
 * Shows the About screen for its destination, giving it a back action that pops the nav stack and
 * passing the hidden tap trigger through unchanged.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.about.AboutScreen

/** About screen, with a hidden trigger passed in as [onSecretTap]. */
internal class AboutContent(
    private val navController: NavHostController,
    private val onSecretTap: () -> Unit,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on the controller, so recompositions reuse the same lambda while the controller
        // stays the same.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        AboutScreen(onBack, onSecretTap)
    }
}
