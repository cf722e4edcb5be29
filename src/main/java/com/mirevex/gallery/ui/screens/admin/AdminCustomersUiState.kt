/*
 * Holds the admin customer screen's state: every customer, a filtered list with its search text,
 * one selected customer with their sales, and loading, error and success fields.
 */
package com.mirevex.gallery.ui.screens.admin

import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.model.Sale

/**
 * Every field has a default, so a bare constructor call gives an empty, idle state.
 */
data class AdminCustomersUiState(
    val customers: List<Customer>        = emptyList(),
    val filteredCustomers: List<Customer> = emptyList(),
    val searchQuery: String              = "",
    val selectedCustomer: Customer?      = null,
    val selectedCustomerSales: List<Sale> = emptyList(),
    val loadingSales: Boolean            = false,
    val isLoading: Boolean               = false,
    val error: String?                   = null,
    val successMessage: String?          = null,
)
