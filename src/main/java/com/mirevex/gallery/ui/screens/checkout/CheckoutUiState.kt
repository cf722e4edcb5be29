/*
 * Holds, as one immutable value, everything the checkout screen shows: the artworks being bought,
 * the buyer's contact and shipping fields, the progress of postal and address lookups, the
 * shipping zone and cost, coupon input, payment and order progress, and per-field validation
 * messages. Being a data class, it never changes in place, so a changed state is a new instance,
 * such as one made with copy.
 */
package com.mirevex.gallery.ui.screens.checkout

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.Coupon
import com.mirevex.gallery.data.model.PhoneCountries
import com.mirevex.gallery.data.model.PhoneCountry
import com.mirevex.gallery.data.model.ShippingZone
import com.mirevex.gallery.data.repository.AddressSuggestion

/**
 * Every property has a default, so CheckoutUiState() is a blank form: empty strings and lists, all
 * Boolean flags false, and the shipping country, every error, the applied coupon, the welcome name
 * and the order id all null. The phone country starts as PhoneCountries.DEFAULT, the zone as
 * Taiwan and the shipping cost as 0.0.
 */
data class CheckoutUiState(
    val artworks: List<Artwork> = emptyList(),
    val customerName: String = "",
    val customerEmail: String = "",
    val customerPhone: String = "",
    val phoneCountry: PhoneCountry = PhoneCountries.DEFAULT,
    val shippingCountry: PhoneCountry? = null,
    val postalCode: String = "",
    val city: String = "",
    val state: String = "",
    val address: String = "",
    val floorApt: String = "",
    val isLoadingPostal: Boolean = false,
    val cityAutoFilled: Boolean = false,
    val stateAutoFilled: Boolean = false,
    val addressSuggestions: List<AddressSuggestion> = emptyList(),
    val isSearchingAddress: Boolean = false,
    val selectedZone: ShippingZone = ShippingZone.TAIWAN,
    val shippingCost: Double = 0.0,
    val isLoading: Boolean = false,
    val isProcessingPayment: Boolean = false,
    val errorMessage: String? = null,
    val isOrderPlaced: Boolean = false,
    val orderId: String? = null,
    // Per-field validation errors.
    val nameError: String? = null,
    val emailError: String? = null,
    val phoneError: String? = null,
    val addressError: String? = null,
    val cityError: String? = null,
    val postalError: String? = null,
    val countryError: String? = null,
    val welcomeBackName: String? = null,
    val couponCode: String = "",
    val appliedCoupon: Coupon? = null,
    val couponError: String? = null,
    val isCouponLoading: Boolean = false,
    val isCartEmpty: Boolean = false
)
