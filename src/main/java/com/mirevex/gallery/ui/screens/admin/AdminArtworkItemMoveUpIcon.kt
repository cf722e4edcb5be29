/*
 * Draws the up-arrow icon for reordering an admin artwork item. The icon only shows state and has
 * no click handling of its own.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold

@Composable
internal fun AdminArtworkItemMoveUpIcon(canMoveUp: Boolean) {
    Icon(
        imageVector = Icons.Default.ArrowUpward,
        contentDescription = stringResource(R.string.admin_move_up),
        tint =
            if (canMoveUp) gold
            else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.3f),
    )
}
