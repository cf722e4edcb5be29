package com.mirevex.gallery.ui.screens.checkout

import com.mirevex.gallery.data.repository.OrderNotificationPayload

/**
 * Sends the given payload as is and leaves the checkout UI state unchanged.
 */
internal suspend fun CheckoutViewModel.sendOrderNotification(payload: OrderNotificationPayload) {
    // The returned result is not checked.
    orderNotificationRepository.notify(payload)
}
