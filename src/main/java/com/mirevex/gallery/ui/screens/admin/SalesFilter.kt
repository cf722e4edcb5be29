/*
 * Choices AdminSalesUiState uses to narrow order groups; ALL keeps every group.
 */
package com.mirevex.gallery.ui.screens.admin

enum class SalesFilter { ALL, COMPLETED, PENDING, NOT_SHIPPED }
