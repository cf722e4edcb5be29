/*
 * Shows the contact screen for its destination. Its only navigation action pops the back stack.
 */
package com.mirevex.gallery.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.mirevex.gallery.ui.screens.contact.ContactScreen

internal class ContactContent(private val navController: NavHostController) {
    @Composable
    fun Content(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Keyed on the controller, so recompositions reuse one lambda instance.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack() } }
        ContactScreen(onBack)
    }
}
