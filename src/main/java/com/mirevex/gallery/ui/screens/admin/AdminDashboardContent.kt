package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.GrayText
import com.mirevex.gallery.ui.theme.gold

/**
 * Chooses one of three screens from uiState. Retry goes through viewModel, and any new data
 * reaches this screen only as a fresh uiState.
 */
@Composable
private fun AdminDashboardContent(
    uiState: AdminDashboardUiState,
    viewModel: AdminDashboardViewModel,
    onEditClick: (String) -> Unit,
    padding: PaddingValues
) {
    // Order matters: loading is checked first, so an error left in uiState stays hidden while a
    // load is in progress.
    when {
        uiState.isLoading -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = gold)
            }
        }
        uiState.error != null -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Text(
                        text = uiState.error ?: stringResource(R.string.error),
                        style = MaterialTheme.typography.bodyLarge,
                        textAlign = TextAlign.Center
                    )
                    TextButton(onClick = { viewModel.loadArtworks() }) {
                        Text("Retry")
                    }
                }
            }
        }
        else -> {
            // The outer padding comes from the caller, and contentPadding adds 16dp inside the
            // scrolling area so the first and last items are not flush to the edges.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                item {
                    Text(
                        text = "ğŸ“ˆ ä»ªè¡¨ç›˜ (USD)",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold
                    )
                }

                item {
                    val currencyCode = uiState.currency

                    // Modifiers are immutable, so each card chains its own weight(1f) onto this
                    // shared base. Three equal weights split each row into thirds.
                    val itemModifier = Modifier.fillMaxWidth()

                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Only this card sets isPrimary. Cards in the top row pass isProfit
                            // true and cards in the bottom row pass false.
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "æ€»å‡€åˆ©æ¶¦",
                                value = uiState.totalProfit,
                                currency = currencyCode,
                                color = gold,
                                isProfit = true,
                                isPrimary = true
                            )
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "å‡€å¢å€¼",
                                value = uiState.totalAnnualIncome,
                                currency = currencyCode,
                                color = MaterialTheme.colorScheme.tertiary,
                                isProfit = true
                            )
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "æ€»é”€å”®é¢ (Total Sales)",
                                value = uiState.totalSales,
                                currency = currencyCode,
                                color = MaterialTheme.colorScheme.primary,
                                isProfit = true
                            )
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "æ€»æˆæœ¬ (Total Cost)",
                                value = uiState.totalCost,
                                currency = currencyCode,
                                color = MaterialTheme.colorScheme.secondary,
                                isProfit = false
                            )
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "é—²ç½®èµ„é‡‘(è¯•é”™å¯¼è‡´)",
                                value = uiState.totalIdleCapital,
                                currency = currencyCode,
                                color = MaterialTheme.colorScheme.error,
                                isProfit = false
                            )
                            KpiStatCard(
                                modifier = itemModifier.weight(1f),
                                title = "å®æ”¯ä»˜é‡‘é¢ (Actual Paid)",
                                value = uiState.totalActualPaid,
                                currency = currencyCode,
                                color = MaterialTheme.colorScheme.tertiary,
                                isProfit = false
                            )
                        }
                    }
                }
                // The chart is left out entirely when there is no monthly data, with no empty
                // placeholder, and the same holds for the category panel.
                if (uiState.monthlySales.isNotEmpty()) {
                    item {
                        MonthlySalesChart(monthlySales = uiState.monthlySales)
                    }
                }

                if (uiState.categoryStats.isNotEmpty()) {
                    item {
                        CategoryStatsPanel(categoryStats = uiState.categoryStats)
                    }
                }

                item {
                    Text(
                        text = "ğŸ¨ è‰ºæœ¯å“åˆ—è¡¨",
                        style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }

                // An empty artwork list shows one placeholder item instead of rows, so the list
                // header above still appears.
                if (uiState.artworks.isEmpty()) {
                    item {
                        Box(
                            modifier = Modifier.fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Icon(Icons.Default.Image, null,
                                    tint = GrayText, modifier = Modifier.size(48.dp))
                                Spacer(Modifier.height(8.dp))
                                Text("æš‚æ— è‰ºæœ¯å“", style = MaterialTheme.typography.bodyLarge,
                                    color = GrayText)
                            }
                        }
                    }
                } else {
                    // Keys must be unique within the list or LazyColumn throws. Keying by id keeps
                    // each row's state attached to its artwork when the list reorders.
                    itemsIndexed(uiState.artworks, key = { _, item -> item.id }) { index, artwork ->
                        ArtworkListItem(
                            index = index + 1,
                            artwork = artwork,
                            totalCount = uiState.artworks.size,
                            onEditClick = onEditClick,
                            totalSales = uiState.totalSales,
                            currency = uiState.currency
                        )
                    }
                }
            }
        }
    }
}
