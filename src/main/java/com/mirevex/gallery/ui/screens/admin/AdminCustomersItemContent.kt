/*
 * Renders one lazy-list row by index as a customer card; clicking the card selects that customer.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.mirevex.gallery.data.model.Customer

class AdminCustomersItemContent(
    private val items: List<*>,
    private val viewModel: AdminCustomersViewModel
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list is untyped and cast per row, so every element must be a Customer.
        val customer = items[index] as Customer
        CustomerCard(customer) { viewModel.selectCustomer(customer) }
    }
}
