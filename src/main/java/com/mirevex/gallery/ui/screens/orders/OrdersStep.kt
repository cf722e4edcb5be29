package com.mirevex.gallery.ui.screens.orders

/**
 * Flow:
 *   ENTER_EMAIL → ENTER_CODE → AUTHORIZED
 */
enum class OrdersStep {
    /**
     * Starting step. goBackToEmail returns here from ENTER_CODE.
     */
    ENTER_EMAIL,
    ENTER_CODE,
    AUTHORIZED
}
