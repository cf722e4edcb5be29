package com.mirevex.gallery.ui.screens.cart

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

// Navigation icon of the cart's top bar: a back button that calls onBackClick.
internal class CartBackButtonContent(private val onBackClick: () -> Unit) {
  @Composable
  operator fun invoke() {
    IconButton(onClick = this.onBackClick) {
      Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
  }
}
