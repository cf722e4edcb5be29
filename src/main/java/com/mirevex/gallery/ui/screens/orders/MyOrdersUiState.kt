/*
 * Holds one immutable snapshot of the orders screen: e-mail and code inputs with their errors,
 * busy flags, verified address, loaded orders and a toast message.
 */
package com.mirevex.gallery.ui.screens.orders

import com.mirevex.gallery.data.model.OrderGroup
import com.mirevex.gallery.data.model.Sale

data class MyOrdersUiState(
    val step: OrdersStep = OrdersStep.ENTER_EMAIL,
    val emailQuery: String = "",
    val emailError: String? = null,
    val codeInput: String = "",
    val codeError: String? = null,
    val sendingCode: Boolean = false,
    val verifying: Boolean = false,
    val verifiedEmail: String? = null,
    val orders: List<Sale> = emptyList(),
    val orderGroups: List<OrderGroup> = emptyList(),
    val loadingOrders: Boolean = false,
    val ordersError: String? = null,
    val toast: String? = null,
)
