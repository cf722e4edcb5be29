/*
 * Checks CheckoutViewModel's form validation, coupon handling and order placement against the
 * StandInRule server. checkout builds the view model for one artwork id passed through
 * SavedStateHandle and blocks until that artwork has loaded, since totals and orders depend on it.
 * Field updates normalize input as it is typed, while validateAndProceed checks every field at
 * once and fills each error slot. Coupon lookups and payment run asynchronously, so those steps
 * poll uiState, and placed orders are checked in the server's sales rows.
 */
package com.mirevex.gallery.ui.screens.checkout

import androidx.lifecycle.SavedStateHandle
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.model.Customer
import com.mirevex.gallery.data.model.PhoneCountries
import com.mirevex.gallery.data.model.PhoneCountry
import com.mirevex.gallery.data.model.ShippingZone
import com.mirevex.gallery.waitFor
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CheckoutRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    private fun checkout(artworkId: String) = CheckoutViewModel(
        savedStateHandle = SavedStateHandle(mapOf("artworkId" to artworkId)),
        appContext = graph.context,
        artworkRepository = graph.artworkRepository,
        saleRepository = graph.saleRepository,
        favoritesDataStore = graph.favoritesDataStore,
        customerRepository = graph.customerRepository,
        postalLookupRepository = graph.postalLookupRepository,
        cartDataStore = graph.cartDataStore,
        couponRepository = graph.couponRepository,
        orderNotificationRepository = graph.orderNotificationRepository,
        orderRepository = graph.orderRepository,
    ).also { vm -> waitFor { vm.uiState.value.artworks.isNotEmpty() } }

    /**
     * Fills every field the Taiwan form needs with values that pass validation; the lowercase name
     * also exercises the capitalization checked right after.
     */
    private fun CheckoutViewModel.fillValidTaiwanForm() {
        updateName("lin mei")
        updateEmail("mei@example.com")
        updatePhone("12345678")
        // PhoneCountries.DEFAULT serves as the Taiwan shipping country here, as the later phone
        // and postal messages show.
        selectShippingCountry(PhoneCountries.DEFAULT)
        updatePostalCode("106")
        updateCity("Taipei City")
        updateAddress("1 Roosevelt Rd")
    }

    @Test
    fun formRulesShowEveryErrorAtOnceAndFollowTheCountry() {
        val vm = checkout(MOUNTAIN)
        // With nothing entered, all seven required-field messages appear at once instead of
        // stopping at the first.
        assertFalse(vm.validateAndProceed())
        with(vm.uiState.value) {
            assertEquals(
                listOf("Name is required", "Email is required", "Phone number is required", "Country is required",
                    "Postal code is required", "City is required", "Address is required"),
                listOf(nameError, emailError, phoneError, countryError, postalError, cityError, addressError),
            )
        }

        vm.fillValidTaiwanForm()
        assertEquals("Lin Mei", vm.uiState.value.customerName)
        // Each part after an apostrophe or hyphen is capitalized and the rest of it lowercased.
        vm.updateName("o'CONNOR-smith")
        assertEquals("O'Connor-Smith", vm.uiState.value.customerName)
        assertTrue(vm.validateAndProceed())
        // The display form puts the country code first, then a 9 followed by the 8 typed digits,
        // grouped three by three.
        assertEquals("+886 912 345 678", vm.getDisplayPhone())

        // E-mail: consecutive dots, over-long local part.
        vm.updateEmail("mei..lin@example.com")
        vm.validateAndProceed()
        assertEquals("Invalid email format", vm.uiState.value.emailError)
        // Sixty-five characters before the @ exceeds the allowed local-part length, which has its
        // own message.
        vm.updateEmail("a".repeat(65) + "@example.com")
        vm.validateAndProceed()
        assertEquals("Email username is too long", vm.uiState.value.emailError)
        vm.updateEmail("mei@example.com")

        // Taiwan mobile: 8 digits after the 9, extra digits cut off as typed.
        vm.updatePhone("1234567")
        // Four digits is not one of Taiwan's accepted 3, 5 or 6.
        vm.updatePostalCode("1234")
        assertFalse(vm.validateAndProceed())
        with(vm.uiState.value) {
            assertEquals("Phone number is too short for Taiwan (need 8 digits)", phoneError)
            assertEquals("Taiwan postal code must be 3, 5 or 6 digits", postalError)
            assertNull(nameError)
            assertNull(emailError)
        }
        // A ninth digit is dropped as it is typed, so the stored phone stays at 8 digits.
        vm.updatePhone("123456789")
        assertEquals("12345678", vm.uiState.value.customerPhone)

        // Postal code rules follow the shipping country; zone and cost follow it too.
        vm.selectShippingCountry(UNITED_STATES)
        assertFalse(vm.validateAndProceed())
        assertEquals("US ZIP must be 5 or 9 digits", vm.uiState.value.postalError)
        assertEquals(ShippingZone.WORLD, vm.uiState.value.selectedZone)
        assertEquals(1100.0, vm.uiState.value.shippingCost, 0.0)
        // A returning customer stored with another country leaves the chosen country's zone and cost.
        vm.prefillFromCustomer(Customer(email = "mei@example.com", countryIso = "tw"))
        assertEquals(ShippingZone.WORLD, vm.uiState.value.selectedZone)
        assertEquals(1100.0, vm.uiState.value.shippingCost, 0.0)
        // A ZIP+4 with its hyphen passes, and the formatted postal code keeps it as typed.
        vm.updatePostalCode("94103-1234")
        assertTrue(vm.validateAndProceed())
        assertEquals("94103-1234", vm.getFormattedPostalCode())
    }

    @Test
    fun couponIsFoundOrRefusedAndSetsDiscountAndTotal() {
        val vm = checkout(MOUNTAIN) // 1800 TWD
        // Sets a code, applies it and waits for the lookup to end, returning the error left
        // behind; null means the coupon was applied.
        fun apply(code: String): String? {
            vm.updateCouponCode(code)
            vm.applyCoupon()
            waitFor { !vm.uiState.value.isCouponLoading }
            return vm.uiState.value.couponError
        }
        // Blank input is refused before any lookup.
        assertEquals("Enter a code", apply(" "))
        assertEquals("Coupon not found", apply("NOPE"))
        assertEquals("Coupon not found", apply("SUMMER2025")) // inactive
        // This coupon exists, but its 2000 minimum is above the 1800 subtotal.
        assertEquals("Minimum purchase of 2000 required", apply("SAVE300"))
        assertNull(vm.uiState.value.appliedCoupon)
        assertEquals(1800.0, vm.totalAmount, 0.0)

        // A lowercase code is accepted and stored uppercase; the 180 discount is 10 percent of
        // 1800.
        assertNull(apply("welcome10"))
        assertEquals("WELCOME10", vm.uiState.value.appliedCoupon?.code)
        assertEquals(180.0, vm.discountAmount, 0.001)
        vm.updateShippingZone(ShippingZone.ASIA)
        // Total is subtotal plus zone shipping minus discount: 1800 + 800 − 180 = 2420.
        assertEquals(1800.0 + 800.0 - 180.0, vm.totalAmount, 0.001)
        vm.removeCoupon()
        // Without the coupon the ASIA shipping stays: 1800 + 800 = 2600.
        assertEquals(2600.0, vm.totalAmount, 0.001)
    }

    @Test
    fun placingAnOrderWritesItAndAJustSoldArtworkStopsIt() {
        val vm = checkout(MOUNTAIN)
        vm.fillValidTaiwanForm()
        vm.updateCouponCode("WELCOME10")
        vm.applyCoupon()
        waitFor { vm.uiState.value.appliedCoupon != null }
        // The wait ends on either a placed order or an error, and the null-error check then tells
        // which one ended it.
        vm.simulatePaymentSuccess()
        waitFor { vm.uiState.value.isOrderPlaced || vm.uiState.value.errorMessage != null }
        assertNull(vm.uiState.value.errorMessage)
        // single() also asserts that exactly one sales row exists for the one-artwork order.
        val sale = standIn.server.rows("sales").single()
        assertEquals(vm.uiState.value.orderId, sale["order_id"].str())
        assertEquals("mei@example.com", sale["customer_email"].str())
        assertEquals("WELCOME10", sale["coupon_code"].str())

        val other = checkout(HARBOUR)
        other.fillValidTaiwanForm()
        // The second artwork is marked sold on the server only after its form is filled, so the
        // check made at payment time refuses it.
        standIn.server.update("artworks", HARBOUR, buildJsonObject { put("status", "sold") })
        other.simulatePaymentSuccess()
        waitFor { !other.uiState.value.isProcessingPayment && other.uiState.value.errorMessage != null }
        assertEquals("Sorry, \"Keelung Harbour at Dusk\" has just been sold.", other.uiState.value.errorMessage)
        assertFalse(other.uiState.value.isOrderPlaced)
        // Still one sales row: the refused order wrote nothing.
        assertEquals(1, standIn.server.rows("sales").size)
    }

    /**
     * Reads a JSON column as its string content, giving null for a missing value or one that is
     * not a primitive.
     */
    private fun kotlinx.serialization.json.JsonElement?.str() =
        (this as? kotlinx.serialization.json.JsonPrimitive)?.content

    private companion object {
        const val MOUNTAIN = "a1000000-0000-4000-8000-000000000001"
        const val HARBOUR = "a1000000-0000-4000-8000-000000000002"
        /**
         * A WORLD-zone shipping country with iso code us, built here for the postal, zone and cost
         * checks.
         */
        val UNITED_STATES = PhoneCountry(
            "United States", "美國", "🇺🇸", "+1", ShippingZone.WORLD, "us", false, 10, 10,
        )
    }
}
