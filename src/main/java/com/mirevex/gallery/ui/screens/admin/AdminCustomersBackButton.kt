/*
 * Wraps a back-navigation callback as a callable composable that draws a mirrored back-arrow icon
 * button.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class AdminCustomersBackButton(private val onBackClick: () -> Unit) {
    @Composable
    operator fun invoke() {
        // Each click runs the stored callback directly, with no navigation logic here.
        IconButton(onBackClick) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
        }
    }
}
