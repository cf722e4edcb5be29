package com.mirevex.gallery.ui.screens.admin

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.LocalOffer
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import com.mirevex.gallery.R

/**
 * Fixed contents of the dashboard's top bar: the title and the icons of the coupons, customers,
 * sales, profile and logout buttons.
 */
internal object AdminDashboardTopBarContent {
    val title: @Composable () -> Unit = {
        Text(stringResource(R.string.admin_dashboard), maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    val couponsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.LocalOffer, contentDescription = stringResource(R.string.admin_coupons))
    }
    val customersIcon: @Composable () -> Unit = {
        Icon(Icons.Default.People, contentDescription = stringResource(R.string.admin_customers))
    }
    val salesIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ReceiptLong, contentDescription = stringResource(R.string.admin_sales))
    }
    val profileIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Person, contentDescription = stringResource(R.string.admin_profile))
    }
    val logoutIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = stringResource(R.string.admin_logout))
    }
}
