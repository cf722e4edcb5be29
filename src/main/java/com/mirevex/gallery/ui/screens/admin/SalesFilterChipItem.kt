/*
 * Renders a FilterChip for one sales filter. It is shown as selected when the filter in the UI
 * state equals this one, and a click passes the filter to viewModel.setFilter. The label counts
 * order groups in uiState.value each time it composes, so the counts follow state changes. It
 * joins a localized base name with that count through a format string.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource

import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.model.ShippingStatus
import com.mirevex.gallery.ui.theme.gold

/**
 * Filter chip for one sales filter, labelled with the number of order groups it matches.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal class SalesFilterChipItem(
    private val filter: SalesFilter,
    private val viewModel: AdminSalesViewModel,
    private val uiState: State<AdminSalesUiState>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = uiState.value.filter == filter,
            onClick  = { viewModel.setFilter(filter) },
            label    = {
                val count = when (filter) {
                    // ALL counts every group regardless of status; for example, 3 completed and 2
                    // pending groups give 5.
                    SalesFilter.ALL         -> uiState.value.orderGroups.size
                    SalesFilter.COMPLETED   -> uiState.value.orderGroups.count {
                        it.aggregateStatus == SaleStatus.COMPLETED
                    }
                    SalesFilter.PENDING     -> uiState.value.orderGroups.count {
                        it.aggregateStatus == SaleStatus.PENDING
                    }
                    // Only completed groups that are not yet shipped count here, so a pending
                    // unshipped group is left out.
                    SalesFilter.NOT_SHIPPED -> uiState.value.orderGroups.count {
                        it.aggregateStatus         == SaleStatus.COMPLETED &&
                        it.aggregateShippingStatus == ShippingStatus.NOT_SHIPPED
                    }
                }
                val base = when (filter) {
                    // Adding a SalesFilter value needs a branch here and in the count when above,
                    // since both whens are used as values and must be exhaustive.
                    SalesFilter.ALL         -> stringResource(R.string.gallery_all)
                    SalesFilter.COMPLETED   -> stringResource(R.string.admin_sales_filter_completed)
                    SalesFilter.PENDING     -> stringResource(R.string.admin_sales_filter_pending)
                    SalesFilter.NOT_SHIPPED -> stringResource(R.string.admin_sales_filter_not_shipped)
                }
                Text(stringResource(R.string.admin_sales_filter_with_count, base, count))
            },
            colors   = FilterChipDefaults.filterChipColors(
                selectedContainerColor = gold,
                selectedLabelColor     = MaterialTheme.colorScheme.onPrimary,
            ),
        )
    }
}
