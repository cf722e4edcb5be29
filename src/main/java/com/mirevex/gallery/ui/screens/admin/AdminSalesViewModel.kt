package com.mirevex.gallery.ui.screens.admin

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.mirevex.gallery.R
import com.mirevex.gallery.data.local.SalesViewedDataStore
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.model.toOrderGroups
import com.mirevex.gallery.data.repository.ArtworkRepository
import com.mirevex.gallery.data.repository.SaleRepository
import com.mirevex.gallery.worker.ShippingNotificationWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@HiltViewModel
class AdminSalesViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val artworkRepository: ArtworkRepository,
    private val salesViewedDataStore: SalesViewedDataStore,
    @ApplicationContext private val appContext: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(AdminSalesUiState())
    val uiState: StateFlow<AdminSalesUiState> = _uiState.asStateFlow()

    init {
        // Loading and marking as viewed run in separate coroutines, so the viewed time does not
        // wait for the sales to arrive.
        loadSales()
        // Record that the sales list has been viewed now.
        viewModelScope.launch { salesViewedDataStore.markViewedNow() }
    }

    fun loadSales() {
        viewModelScope.launch {
            // loadError is cleared here rather than on success, so a later success leaves it null.
            _uiState.value = _uiState.value.copy(isLoading = true, loadError = null)
            // collectLatest keeps this coroutine collecting for as long as the flow emits, and
            // each call to loadSales launches another such collector.
            saleRepository.getAllSales().collectLatest { result ->
                result
                    .onSuccess { sales ->
                        val completed = sales.filter { it.status == SaleStatus.COMPLETED }
                        // Revenue counts only COMPLETED sales. For example, a completed sale of
                        // 100 and a shipped sale of 50 give totalRevenue 100, while both still
                        // appear in sales and orderGroups.
                        val revenue = completed.sumOf { it.totalAmount }
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            sales = sales,
                            orderGroups = sales.toOrderGroups(),
                            totalRevenue = revenue,
                        )
                    }
                    .onFailure { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            loadError = error.message ?: "Failed to load sales",
                        )
                    }
            }
        }
    }

    fun setFilter(filter: SalesFilter) {
        _uiState.value = _uiState.value.copy(filter = filter)
    }

    fun openShipDialog(orderKey: String) {
        // Every open resets the input, the carrier to CHUNGHWA_POST, and the in-flight flag, so
        // nothing carries over from a previous order.
        _uiState.value = _uiState.value.copy(
            shipDialogOrderKey = orderKey,
            trackingNumberInput = "",
            selectedCarrier = Carrier.CHUNGHWA_POST,
            trackingNumberError = null,
            isMarkingShipped = false,
        )
    }

    fun dismissShipDialog() {
        // trackingNumberInput is not cleared here; openShipDialog clears it on the next open.
        _uiState.value = _uiState.value.copy(
            shipDialogOrderKey = null,
            trackingNumberError = null,
            isMarkingShipped = false,
        )
    }

    /**
     * Opens the "paid" confirmation dialog for a given order group. The
     * dialog itself is just a confirmation; the actual write happens on
     * [confirmMarkPaid].
     */
    fun openPayDialog(orderKey: String) {
        _uiState.value = _uiState.value.copy(
            payDialogOrderKey = orderKey,
            isMarkingPaid = false,
        )
    }

    fun dismissPayDialog() {
        _uiState.value = _uiState.value.copy(payDialogOrderKey = null, isMarkingPaid = false)
    }

    /**
     * Marks the order shown in the pay dialog as paid. Looks up the order
     * group from the current UI state, calls [SaleRepository.markOrderPaid],
     * and closes the dialog and refreshes the list on success.
     *
     * Errors are surfaced through the `actionError` toast; the dialog
     * stays open in that case.
     */
    fun confirmMarkPaid() {
        // The order id is resolved from a snapshot taken before launching. If the dialog was
        // closed, the group is no longer in the list, or it has no order id, the call returns
        // without any state change or error.
        val state = _uiState.value
        val orderKey = state.payDialogOrderKey ?: return
        val group = state.orderGroups.firstOrNull { it.groupKey == orderKey } ?: return
        val orderId = group.orderId ?: return  // Groups without an order id can't be marked paid.

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isMarkingPaid = true)
            saleRepository.markOrderPaid(orderId)
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        payDialogOrderKey = null,
                        isMarkingPaid = false,
                    )
                    loadSales()
                }
                .onFailure { error ->
                    val raw = error.message.orEmpty()
                    // Auth failures (missing or invalid token, not admin, HTTP 401) show the same
                    // message as a zero-row update. Any other message is passed into the generic
                    // string as-is, and an empty message becomes "".
                    val msg = when {
                        raw == "no_rows_matched" ->
                            appContext.getString(R.string.ship_dialog_error_no_rows)
                        // Auth failures reuse the same message.
                        raw == "missing_token" ||
                            raw == "invalid_token" ||
                            raw == "not_admin" ||
                            raw.startsWith("http_401") -> appContext.getString(R.string.ship_dialog_error_no_rows)
                        else -> appContext.getString(R.string.ship_dialog_error_generic, raw)
                    }
                    // payDialogOrderKey is left set, so the dialog stays open for a retry.
                    _uiState.value = _uiState.value.copy(
                        isMarkingPaid = false,
                        actionError = msg,
                    )
                }
        }
    }

    fun updateTrackingNumber(value: String) {
        val carrier = _uiState.value.selectedCarrier
        // Sanitizing uses the carrier selected at the time of the keystroke.
        val sanitized = carrier.sanitizeInput(value)
        _uiState.value = _uiState.value.copy(
            trackingNumberInput = sanitized,
            // Validation runs on every change; blank input shows no error.
            trackingNumberError = liveTrackingError(sanitized, carrier),
        )
    }

    fun selectCarrier(carrier: Carrier) {
        // The stored input is re-sanitized under the new carrier's rules, so switching carriers
        // can shorten or alter what the user typed.
        val sanitized = carrier.sanitizeInput(_uiState.value.trackingNumberInput)
        _uiState.value = _uiState.value.copy(
            selectedCarrier = carrier,
            // Switching carriers can change the pattern, so re-run live
            // validation against the stored input.
            trackingNumberInput = sanitized,
            trackingNumberError = liveTrackingError(sanitized, carrier),
        )
    }

    /**
     * Cheap "should we show an error right now?" check. Used for live
     * feedback on every keystroke / carrier change. Returns null when the
     * input is blank ([confirmMarkShipped] handles the empty case) or
     * when it already matches the selected carrier's rules.
     */
    private fun liveTrackingError(value: String, carrier: Carrier): String? = when {
        value.isBlank() -> null
        // Length is tested before the pattern, so over-long input gets the "too long" message
        // rather than the format hint.
        value.length > carrier.maxTrackingLength ->
            appContext.getString(
                R.string.ship_dialog_tracking_error_too_long,
                carrier.displayName,
                carrier.maxTrackingLength,
            )
        !carrier.isValidTracking(value) ->
            appContext.getString(
                R.string.ship_dialog_tracking_error_invalid,
                carrier.displayName,
                carrier.formatHint(appContext),
            )
        else -> null
    }

    fun confirmMarkShipped() {
        val state = _uiState.value
        val orderKey = state.shipDialogOrderKey ?: return
        val group = state.orderGroups.firstOrNull { it.groupKey == orderKey } ?: return
        // Input is trimmed here only. The live check sees the untrimmed text, so a trailing space
        // can show an error that this final check would not raise.
        val tracking = state.trackingNumberInput.trim()
        val carrier = state.selectedCarrier

        // Final check before writing: reject blank or invalid tracking numbers.
        when {
            tracking.isBlank() -> {
                _uiState.value = _uiState.value.copy(
                    trackingNumberError = appContext.getString(R.string.ship_dialog_tracking_required),
                )
                return
            }
            // Unlike the live check, there is no separate length branch here. An over-long value
            // fails only if isValidTracking rejects it.
            !carrier.isValidTracking(tracking) -> {
                _uiState.value = _uiState.value.copy(
                    trackingNumberError = appContext.getString(
                        R.string.ship_dialog_tracking_error_invalid,
                        carrier.displayName,
                        carrier.formatHint(appContext),
                    ),
                )
                return
            }
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isMarkingShipped = true)
            // Prefer the order-level call; fall back to the first sale
            // when the group has no order id.
            val orderId = group.orderId
            // The carrier is sent as its display name, not the enum constant.
            val result = if (orderId != null) {
                saleRepository.markOrderShipped(
                    orderId = orderId,
                    trackingNumber = tracking,
                    carrier = carrier.displayName,
                )
            } else {
                // This path assumes the group holds at least one sale, because first() throws on
                // an empty list.
                val saleId = group.sales.first().id
                saleRepository.markShipped(
                    saleId = saleId,
                    trackingNumber = tracking,
                    carrier = carrier.displayName,
                )
            }

            result
                .onSuccess {
                    _uiState.value = _uiState.value.copy(
                        shipDialogOrderKey = null,
                        trackingNumberInput = "",
                        trackingNumberError = null,
                        isMarkingShipped = false,
                    )
                    loadSales()
                    notifyCustomerShipped(group, tracking, carrier)
                }
                .onFailure { error ->
                    val raw = error.message.orEmpty()
                    // This also accepts "no_rows_updated_check_admin_login", which the paid path
                    // does not.
                    val msg = when {
                        raw == "no_rows_matched" ||
                            raw == "no_rows_updated_check_admin_login" ->
                            appContext.getString(R.string.ship_dialog_error_no_rows)
                        // Auth failures reuse the same message.
                        raw == "missing_token" ||
                            raw == "invalid_token" ||
                            raw == "not_admin" ||
                            raw.startsWith("http_401") -> appContext.getString(R.string.ship_dialog_error_no_rows)
                        else -> appContext.getString(R.string.ship_dialog_error_generic, raw)
                    }
                    _uiState.value = _uiState.value.copy(
                        isMarkingShipped = false,
                        actionError = msg,
                    )
                }
        }
    }

    private fun notifyCustomerShipped(
        group: com.mirevex.gallery.data.model.OrderGroup,
        trackingNumber: String,
        carrier: Carrier,
    ) {
        val email = group.customerEmail.trim()
        // With no address the notification is skipped silently.
        if (email.isBlank()) return  // No address to notify
        // The key falls back to the first sale's id when there is no order id, and nothing is sent
        // when the group has neither.
        val orderId = group.orderId ?: group.sales.firstOrNull()?.id ?: return

        val workRequest = ShippingNotificationWorker.buildRequest(
            orderId = orderId,
            customerName = group.customerName,
            customerEmail = email,
            carrierName = carrier.displayName,
            trackingNumber = trackingNumber,
            // Use the artworks of this group's sales, dropping blank ids.
            artworkIds = group.sales
                .map { it.artworkId }
                .filter { it.isNotBlank() },
        )
        // Replace any prior request keyed to the same order.
        WorkManager.getInstance(appContext).enqueueUniqueWork(
            "shipping_notification:$orderId",
            ExistingWorkPolicy.REPLACE,
            workRequest,
        )
    }

    /**
     * Marks delivery for the group. Uses the order-level call when the
     * group has an order id, otherwise updates the group's first sale.
     * Reloads the list on success.
     */
    fun markOrderDelivered(orderKey: String) {
        val group = _uiState.value.orderGroups.firstOrNull { it.groupKey == orderKey } ?: return
        viewModelScope.launch {
            val result = if (group.orderId != null) {
                saleRepository.markOrderDelivered(group.orderId)
            } else {
                saleRepository.markDelivered(group.sales.first().id)
            }
            // A failure is shown like the other actions' errors, and the list is not reloaded.
            if (result.isSuccess) {
                loadSales()
            } else {
                _uiState.value = _uiState.value.copy(
                    actionError = appContext.getString(R.string.ship_dialog_error_generic, result.exceptionOrNull()?.message.orEmpty()),
                )
            }
        }
    }

    fun clearToast() {
        _uiState.value = _uiState.value.copy(actionError = null)
    }
}
