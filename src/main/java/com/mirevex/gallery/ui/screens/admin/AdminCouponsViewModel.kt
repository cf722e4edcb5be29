/*
 * Holds the admin coupon screen's state in one StateFlow and changes it through repository calls.
 * The list loads once when the ViewModel is created. The add-coupon form is edited field by field
 * and then sent in a single create call. Toggling and deleting patch the in-memory list instead of
 * reloading it. Each outcome is reported through the error or successMessage fields until the
 * matching clear method resets them.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.DiscountType
import com.mirevex.gallery.data.repository.CouponRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * ViewModel for managing coupons in admin panel
 */
@HiltViewModel
class AdminCouponsViewModel @Inject constructor(
    private val couponRepository: CouponRepository
) : ViewModel() {

    /**
     * Every method replaces the whole state value with a copy, so a change to one field keeps all
     * the others as they were.
     */
    private val _uiState = MutableStateFlow(AdminCouponsUiState())
    val uiState: StateFlow<AdminCouponsUiState> = _uiState.asStateFlow()

    init {
        // Runs on creation, so the list starts loading before the screen calls anything.
        loadCoupons()
    }

    fun loadCoupons() {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true, error = null)

            try {
                // first() takes only the first Result the flow emits, so later emissions from the
                // repository are not observed.
                couponRepository.getAllCoupons().first().fold(
                    onSuccess = { coupons ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            coupons = coupons
                        )
                    },
                    onFailure = { error ->
                        _uiState.value = _uiState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load coupons"
                        )
                    }
                )
            } catch (e: Exception) {
                // This catch handles exceptions thrown while collecting the flow. A failure
                // returned as a Result is handled by onFailure above instead.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = e.message ?: "An error occurred"
                )
            }
        }
    }

    fun showAddDialog() {
        // Every field is reset each time the dialog opens. hideAddDialog leaves the draft in
        // place, but the next showAddDialog clears it.
        _uiState.value = _uiState.value.copy(
            showAddDialog = true,
            newCode = "",
            newDescription = "",
            newDiscountType = DiscountType.PERCENTAGE,
            newDiscountValue = "",
            newMinPurchase = "",
            newMaxUses = ""
        )
    }

    fun hideAddDialog() {
        _uiState.value = _uiState.value.copy(showAddDialog = false)
    }

    fun updateNewCode(code: String) {
        // Codes are stored uppercase as typed, for example "save10" becomes "SAVE10".
        _uiState.value = _uiState.value.copy(newCode = code.uppercase())
    }

    fun updateNewDescription(description: String) {
        _uiState.value = _uiState.value.copy(newDescription = description)
    }

    fun updateNewDiscountType(type: DiscountType) {
        _uiState.value = _uiState.value.copy(newDiscountType = type)
    }

    fun updateNewDiscountValue(value: String) {
        _uiState.value = _uiState.value.copy(newDiscountValue = value)
    }

    fun updateNewMinPurchase(value: String) {
        _uiState.value = _uiState.value.copy(newMinPurchase = value)
    }

    fun updateNewMaxUses(value: String) {
        _uiState.value = _uiState.value.copy(newMaxUses = value)
    }

    fun createCoupon() {
        // This snapshot is read before the coroutine starts, so edits made after the call do not
        // change the request.
        val state = _uiState.value
        // Only these two fields are required, and the discount value must be a number. Optional
        // fields that are blank or non-numeric are sent as 0 or 0.0 by the fallbacks below.
        if (state.newCode.isBlank() || state.newDiscountValue.toDoubleOrNull() == null) {
            // No coroutine is launched here, and the dialog stays open so the input can be
            // corrected.
            _uiState.value = state.copy(error = "Code and discount value are required")
            return
        }

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isSaving = true)

            // The discount value already parsed in the check above. Min purchase "" becomes 0.0
            // and max uses "abc" becomes 0.
            couponRepository.createCoupon(
                code = state.newCode,
                description = state.newDescription,
                discountType = state.newDiscountType,
                discountValue = state.newDiscountValue.toDoubleOrNull() ?: 0.0,
                minimumPurchase = state.newMinPurchase.toDoubleOrNull() ?: 0.0,
                maximumUses = state.newMaxUses.toIntOrNull() ?: 0
            ).fold(
                onSuccess = {
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        showAddDialog = false,
                        successMessage = "Coupon created successfully"
                    )
                    loadCoupons() // Reload the list
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        isSaving = false,
                        error = error.message ?: "Failed to create coupon"
                    )
                }
            )
        }
    }

    fun toggleCouponActive(coupon: Coupon) {
        viewModelScope.launch {
            // The repository receives the inverted flag. On success only the matching list entry
            // is patched, with no reload.
            couponRepository.toggleCouponActive(coupon.id, !coupon.isActive).fold(
                onSuccess = {
                    val updatedCoupons = _uiState.value.coupons.map {
                        // The new flag comes from the passed coupon, not from the list entry. The
                        // message below is chosen from the old flag, so an active coupon yields
                        // "Coupon deactivated".
                        if (it.id == coupon.id) it.copy(isActive = !coupon.isActive)
                        else it
                    }
                    _uiState.value = _uiState.value.copy(
                        coupons = updatedCoupons,
                        successMessage = if (coupon.isActive) "Coupon deactivated" else "Coupon activated"
                    )
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        error = error.message ?: "Failed to update coupon"
                    )
                }
            )
        }
    }

    /**
     * This is the first step of deleting: it only records the id, and confirmDelete sends the
     * request.
     */
    fun askDelete(couponId: String) {
        _uiState.value = _uiState.value.copy(pendingDeleteCouponId = couponId)
    }

    fun dismissDeleteDialog() {
        _uiState.value = _uiState.value.copy(pendingDeleteCouponId = null)
    }

    fun confirmDelete() {
        // If no delete is pending, nothing happens.
        val couponId = _uiState.value.pendingDeleteCouponId ?: return
        // The pending id is cleared before the request, so the dialog closes at once and a
        // repeated confirm returns early.
        _uiState.value = _uiState.value.copy(pendingDeleteCouponId = null)
        viewModelScope.launch {
            couponRepository.deleteCoupon(couponId).fold(
                onSuccess = {
                    val updatedCoupons = _uiState.value.coupons.filter { it.id != couponId }
                    _uiState.value = _uiState.value.copy(
                        coupons = updatedCoupons,
                        successMessage = "Coupon deleted"
                    )
                },
                onFailure = { error ->
                    _uiState.value = _uiState.value.copy(
                        error = error.message ?: "Failed to delete coupon"
                    )
                }
            )
        }
    }

    fun clearSuccessMessage() {
        // This sets the message to null so the state stops carrying it.
        _uiState.value = _uiState.value.copy(successMessage = null)
    }

    fun clearError() {
        // This clears errors from every source: load, validation, create, toggle and delete.
        _uiState.value = _uiState.value.copy(error = null)
    }
}
