/*
 * Passes a customer found by a lookup on to prefillFromCustomer.
 */
package com.mirevex.gallery.ui.screens.checkout

import com.mirevex.gallery.data.model.Customer

internal fun CheckoutViewModel.handleCustomerLookup(result: Result<Customer?>) {
    // Both a failed lookup and a null customer return without prefilling.
    val customer = result.getOrNull() ?: return
    prefillFromCustomer(customer)
}
