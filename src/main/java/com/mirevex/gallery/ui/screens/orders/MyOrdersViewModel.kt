/*
 * Drives a two-step email sign-in with a one-time code, then loads and manages the verified user's
 * orders. All screen state lives in one immutable MyOrdersUiState held in a StateFlow, and each
 * action replaces it with a modified copy. The expected call order is updateEmail, sendCode,
 * updateCode, then verifyCode. After verification succeeds, the email is stored as verifiedEmail
 * and orders are loaded. refreshOrders and requestRefund do nothing until verifiedEmail is set,
 * and signOut returns everything to defaults.
 */
package com.mirevex.gallery.ui.screens.orders

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.model.OrderGroup
import com.mirevex.gallery.data.model.toOrderGroups
import com.mirevex.gallery.data.repository.OtpRepository
import com.mirevex.gallery.data.repository.OtpResult
import com.mirevex.gallery.data.repository.SaleRepository
import com.mirevex.gallery.data.repository.VerifyResult
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class MyOrdersViewModel @Inject constructor(
    private val saleRepository: SaleRepository,
    private val otpRepository: OtpRepository
) : ViewModel() {

    /**
     * Every update copies the current value, so any field not named in a copy call keeps its
     * previous value.
     */
    private val _uiState = MutableStateFlow(MyOrdersUiState())
    val uiState: StateFlow<MyOrdersUiState> = _uiState.asStateFlow()

    fun updateEmail(email: String) {
        _uiState.value = _uiState.value.copy(emailQuery = email, emailError = null)
    }

    fun updateCode(code: String) {
        // Keep only digits, max 6
        val filtered = code.filter { it.isDigit() }.take(6)
        // Editing the code clears any earlier codeError; for example "12a-34567" becomes "123456".
        _uiState.value = _uiState.value.copy(codeInput = filtered, codeError = null)
    }

    fun sendCode() {
        val email = _uiState.value.emailQuery.trim().lowercase()
        // An invalid address sets emailError and returns before any coroutine starts, so no code
        // is requested.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _uiState.value = _uiState.value.copy(emailError = "Invalid email format")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(sendingCode = true, emailError = null)
            when (val result = otpRepository.sendCode(email)) {
                is OtpResult.Sent -> {
                    // Success moves to the code step and empties codeInput, so digits left over
                    // from an earlier code are not submitted.
                    _uiState.value = _uiState.value.copy(
                        sendingCode = false,
                        step = OrdersStep.ENTER_CODE,
                        codeInput = "",
                        toast = "We sent a 6-digit code to $email"
                    )
                }
                is OtpResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        sendingCode = false,
                        emailError = result.message
                    )
                }
            }
        }
    }

    fun verifyCode() {
        val email = _uiState.value.emailQuery.trim().lowercase()
        val code = _uiState.value.codeInput
        // Only the length is checked here, because updateCode already strips anything that is not
        // a digit.
        if (code.length != 6) {
            _uiState.value = _uiState.value.copy(codeError = "Enter the 6-digit code")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(verifying = true, codeError = null)
            when (val result = otpRepository.verifyCode(email, code)) {
                VerifyResult.Verified -> {
                    _uiState.value = _uiState.value.copy(
                        verifying = false,
                        step = OrdersStep.AUTHORIZED,
                        verifiedEmail = email
                    )
                    // verifiedEmail is stored first, so refreshOrders and requestRefund can reuse
                    // it. loadOrders runs in its own coroutine.
                    loadOrders(email)
                }
                VerifyResult.Invalid -> {
                    _uiState.value = _uiState.value.copy(
                        verifying = false,
                        codeError = "Invalid code. Try again."
                    )
                }
                VerifyResult.Expired -> {
                    _uiState.value = _uiState.value.copy(
                        verifying = false,
                        codeError = "Code expired. Send a new one."
                    )
                }
                is VerifyResult.Error -> {
                    _uiState.value = _uiState.value.copy(
                        verifying = false,
                        codeError = "Verification failed. Try again."
                    )
                }
            }
        }
    }

    fun resendCode() {
        // Resending goes through sendCode, so the current emailQuery is validated again. On
        // success codeInput is cleared again.
        sendCode()
    }

    fun goBackToEmail() {
        // emailQuery is left unchanged, so the user can correct the address instead of retyping
        // it.
        _uiState.value = _uiState.value.copy(
            step = OrdersStep.ENTER_EMAIL,
            codeInput = "",
            codeError = null
        )
    }

    fun signOut() {
        // Replacing the whole state drops verifiedEmail, orders and step together.
        _uiState.value = MyOrdersUiState()
    }

    fun refreshOrders() {
        // Without a verified email the call does nothing.
        val email = _uiState.value.verifiedEmail ?: return
        loadOrders(email)
    }

    private fun loadOrders(email: String) {
        viewModelScope.launch {
            // Previously loaded orders are kept during loading. On failure only ordersError is
            // set, so stale orders stay in the state.
            _uiState.value = _uiState.value.copy(
                loadingOrders = true,
                ordersError = null
            )
            val result = saleRepository.getSalesByEmail(email)
            result.fold(
                onSuccess = { sales ->
                    _uiState.value = _uiState.value.copy(
                        loadingOrders = false,
                        orders = sales,
                        orderGroups = sales.toOrderGroups()
                    )
                },
                onFailure = { e ->
                    _uiState.value = _uiState.value.copy(
                        loadingOrders = false,
                        ordersError = e.message ?: "Failed to load orders"
                    )
                }
            )
        }
    }

    /**
     * Asks for a refund of every item in [group] not already asked for, then reloads the orders.
     */
    fun requestRefund(group: OrderGroup, reason: String) {
        val email = _uiState.value.verifiedEmail ?: return
        viewModelScope.launch {
            // Every request is made in order before any is checked. With three sales, one already
            // requested, two calls run, and one failure is enough to show the failure toast.
            val failed = group.sales.filterNot { it.refundRequested }
                .map { saleRepository.requestRefund(it.id, reason.trim()) }
                .any { it.isFailure }
            _uiState.value = _uiState.value.copy(
                toast = if (failed) "Refund request failed. Try again." else "Refund request submitted"
            )
            // Orders are reloaded whether or not the requests succeeded, so the refund flags
            // reflect the server's state.
            loadOrders(email)
        }
    }

    fun clearToast() {
        // Setting toast to null leaves the next sendCode success or refund result free to set a
        // new message.
        _uiState.value = _uiState.value.copy(toast = null)
    }
}
