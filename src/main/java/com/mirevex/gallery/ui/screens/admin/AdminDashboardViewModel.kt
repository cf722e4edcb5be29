/*
 * Builds the admin dashboard state by loading all artworks and sales once, deriving revenue,
 * counts and chart data, and publishing the result as a single immutable UI state through a
 * StateFlow. Loading runs on creation and again whenever the screen asks to refresh. The artwork
 * list in that state doubles as the working copy for drag reordering: in-memory moves update it
 * step by step, and a separate call saves the final id order. Logout is delegated to the auth
 * repository.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.local.SalesViewedDataStore
import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.model.Sale
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.AuthRepository
import com.mirevex.gallery.data.repository.SaleRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class AdminDashboardViewModel @Inject constructor(
    private val artworkRepository: ArtworkRepository,
    private val saleRepository: SaleRepository,
    private val authRepository: AuthRepository,
    private val salesViewedDataStore: SalesViewedDataStore,
) : ViewModel() {

    /**
     * Only this class writes the state; each update copies the previous value, so fields not named
     * in a copy keep their old values.
     */
    private val _uiState = MutableStateFlow(AdminDashboardUiState())
    val uiState: StateFlow<AdminDashboardUiState> = _uiState.asStateFlow()

    init {
        loadDashboardData()
    }

    /**
     * Each call launches a new coroutine, so overlapping refreshes can finish in any order and the
     * last one to finish sets the state.
     */
    fun loadArtworks() = loadDashboardData()

    private fun loadDashboardData() {
        viewModelScope.launch {
            // Earlier data stays visible while loading; only the spinner flag and the old error
            // change.
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            try {
                // Only the first emission is read, and a failed result becomes an empty list
                // rather than an error, so a repository failure here shows zeros instead of the
                // error message.
                val artworks = artworkRepository.getAllArtworks().first().getOrNull() ?: emptyList()
                val sales = saleRepository.getAllSales().first().getOrNull() ?: emptyList()

                val completedSales = sales.filter { it.status == SaleStatus.COMPLETED }
                val totalRevenue = completedSales.sumOf { it.totalAmount }
                val pendingSales = sales.filter { it.status == SaleStatus.PENDING }

                // Calculate new sales since last viewed
                val lastViewed = salesViewedDataStore.getLastViewedAt().first()
                // With no stored last-viewed time, every sale counts as new.
                val newSales = if (lastViewed == null) {
                    sales.size
                } else {
                    sales.count { sale ->
                        runCatching {
                            // createdAt must parse as an ISO-8601 instant. Sales whose timestamp
                            // is missing or fails to parse are never counted as new.
                            java.time.Instant.parse(sale.createdAt ?: return@runCatching false).isAfter(lastViewed)
                        }.getOrDefault(false)
                    }
                }

                // A refund request counts only while the sale is still completed; other statuses
                // are ignored.
                val refundRequests = sales.count { it.refundRequested && it.status == SaleStatus.COMPLETED }

                val monthlySales = calculateMonthlySales(completedSales)
                val categoryStats = calculateCategoryStats(artworks)

                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    artworks = artworks,
                    sales = sales,
                    totalRevenue = totalRevenue,
                    totalSalesCount = completedSales.size,
                    pendingSalesCount = pendingSales.size,
                    newSalesCount = newSales,
                    pendingRefundRequests = refundRequests,
                    monthlySales = monthlySales,
                    categoryStats = categoryStats,
                )
            } catch (e: Exception) {
                // Only exceptions thrown inside the block reach here, and the previously loaded
                // figures are kept.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to load data",
                )
            }
        }
    }

    /**
     * Groups sales by calendar month in the device time zone, labelled with the locale's short
     * month name. Only months that actually have sales appear; for example, if sales fall in eight
     * different months, the list is sorted newest first, the newest six are kept, and they are
     * then reversed so the chart reads oldest to newest.
     */
    private fun calculateMonthlySales(sales: List<Sale>): List<MonthlySales> {
        val monthFormatter = DateTimeFormatter.ofPattern("MMM")
        val zoneId = ZoneId.systemDefault()

        return sales
            .mapNotNull { sale ->
                try {
                    val date = java.time.Instant.parse(sale.createdAt ?: return@mapNotNull null)
                        .atZone(zoneId)
                        .toLocalDate()
                    // The "yyyy-MM" key keeps the same month from different years apart, while the
                    // "MMM" label is only for display.
                    Triple(date.format(DateTimeFormatter.ofPattern("yyyy-MM")), date.format(monthFormatter), sale.totalAmount)
                } catch (_: Exception) {
                    null
                }
            }
            .groupBy { it.first }
            .map { (key, entries) ->
                key to MonthlySales(
                    month = entries.first().second,
                    amount = entries.sumOf { it.third },
                    count = entries.size,
                )
            }
            // Sort chronologically by the "yyyy-MM" key, not by the month name
            .sortedByDescending { it.first }
            .take(6)
            .map { it.second }
            .reversed()
    }

    private fun calculateCategoryStats(artworks: List<Artwork>): List<CategoryStats> {
        // Every category appears, even with zero artworks, in the enum's declaration order.
        return ArtworkCategory.entries.map { category ->
            val categoryArtworks = artworks.filter { it.category == category }
            CategoryStats(
                category = category,
                count = categoryArtworks.size,
                soldCount = categoryArtworks.count { it.status == ArtworkStatus.SOLD },
            )
        }
    }

    // ── Reordering ────────────────────────────────────────────────────────────

    /**
     * Optimistically moves [artworks] in-memory.
     * Call [persistArtworkOrder] once after the drag ends to save the order.
     */
    fun moveArtwork(fromIndex: Int, toIndex: Int) {
        val list = _uiState.value.artworks.toMutableList()
        // Out-of-range indices leave the list unchanged.
        if (fromIndex !in list.indices || toIndex !in list.indices) return
        // Removing first and then inserting means toIndex refers to the shortened list; for
        // example, [A, B, C] moved from 0 to 2 becomes [B, C, A].
        list.add(toIndex, list.removeAt(fromIndex))
        _uiState.value = _uiState.value.copy(artworks = list)
    }

    fun persistArtworkOrder() {
        // The ids are captured before the launch, so moves made afterwards are not part of this
        // save.
        val orderedIds = _uiState.value.artworks.map { it.id }
        viewModelScope.launch {
            artworkRepository.reorderArtworks(orderedIds)
        }
    }

    /**
     * The state is not cleared here.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
        }
    }
}
