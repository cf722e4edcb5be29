/*
 * Builds the top-level screen: a Scaffold with GalleryNavHost as its body and a bottom bar built
 * from the bottomNavItems table. The current route is read from the NavController's back stack as
 * Compose state, so each navigation recomposes the bar. That route decides both whether the bar
 * appears and which item is highlighted. Tab taps and the secret tap both navigate through the
 * same NavController the host uses.
 */
package com.mirevex.gallery

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.mirevex.gallery.ui.navigation.GalleryNavHost
import com.mirevex.gallery.ui.navigation.NavRoutes

/**
 * List order is the order of the bar's items. Each route must equal a destination's route string
 * exactly, because visibility and selection both compare by equality. Each item pairs a filled
 * icon, shown when selected, with an outlined one.
 */
private val bottomNavItems = listOf(
    BottomNavItem(NavRoutes.Gallery.route, R.string.nav_gallery, Icons.Filled.Home, Icons.Outlined.Home),
    BottomNavItem(NavRoutes.Favorites.route, R.string.nav_favorites, Icons.Filled.Favorite, Icons.Outlined.FavoriteBorder),
    BottomNavItem(NavRoutes.About.route, R.string.nav_about, Icons.Filled.Info, Icons.Outlined.Info),
    BottomNavItem(NavRoutes.Contact.route, R.string.nav_contact, Icons.Filled.Email, Icons.Outlined.Email),
)

/**
 * The app shell: the bottom bar shows on the four main destinations only, and the secret tap
 * (About's logo, the gallery's long press) opens the admin login.
 */
@Composable
fun GalleryApp() {
    val navController = rememberNavController()
    // Null until a destination is on the back stack; then no item matches, so the bar is hidden.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    Scaffold(
        bottomBar = {
            if (bottomNavItems.any { it.route == currentRoute }) {
                NavigationBar {
                    bottomNavItems.forEach { item ->
                        val selected = item.route == currentRoute
                        NavigationBarItem(
                            selected = selected,
                            onClick = {
                                navController.navigate(item.route) {
                                    // Pops back to the graph's start destination and saves the
                                    // popped tabs' state, so tab switches don't stack up. For
                                    // example, going from Favorites to About leaves the start
                                    // destination with About above it, and Back returns to the
                                    // start.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // Tapping the tab already shown does not push a second copy of
                                    // it.
                                    launchSingleTop = true
                                    // Brings back the state that popUpTo saved when a tab visited
                                    // before is opened again.
                                    restoreState = true
                                }
                            },
                            icon = { Icon(if (selected) item.selectedIcon else item.unselectedIcon, contentDescription = null) },
                            label = { Text(stringResource(item.labelRes)) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        GalleryNavHost(
            navController = navController,
            modifier = Modifier.padding(padding),
            onSecretTap = { navController.navigate(NavRoutes.AdminLogin.route) },
        )
    }
}
