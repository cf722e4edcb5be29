/*
 * Holds the favorites screen's title, back and share icons and retry label as prebuilt composable
 * lambdas, so callers can pass them straight into slot parameters instead of writing that content
 * inline.
 */
package com.mirevex.gallery.ui.screens.favorites

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold

object FavoritesScreenSlots {
  internal val title: @Composable () -> Unit = {
      Text(
          text = stringResource(R.string.favorites_title),
          fontWeight = FontWeight.Light,
          style = MaterialTheme.typography.titleLarge,
      )
  }

  /**
   * The auto-mirrored arrow flips in right-to-left layouts, and its description reuses the close
   * string.
   */
  internal val backIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.close))
  }

  internal val shareIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Default.Share, contentDescription = "Share wishlist")
  }

  /**
   * The RowScope receiver matches row-based content slots such as a Material 3 button's, so this
   * label can be passed there directly.
   */
  internal val retryLabel: @Composable RowScope.() -> Unit = {
      Text(text = stringResource(R.string.retry), color = gold)
  }
}
