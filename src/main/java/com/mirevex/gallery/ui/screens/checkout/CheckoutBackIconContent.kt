package com.mirevex.gallery.ui.screens.checkout

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.mirevex.gallery.R

internal class CheckoutBackIconContent(
    private val onBackClick: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBackClick) {
            Icon(
                painter = painterResource(id = R.drawable.ic_back_button),
                contentDescription = stringResource(R.string.app_back_button_description),
                tint = Color.Black,
            )
        }
    }
}
