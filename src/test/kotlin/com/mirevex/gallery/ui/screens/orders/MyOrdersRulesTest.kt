/*
 * Checks MyOrdersViewModel's e-mail code flow against the StandInRule server. A malformed address
 * is refused, and a valid one gets a six-digit code in the server's outbox. A malformed or wrong
 * code keeps the flow on ENTER_CODE, while the right code authorizes and loads that address's
 * orders grouped by order. Three orders are created first, two for the same address, so both the
 * e-mail filtering and the grouping show in the result.
 */
package com.mirevex.gallery.ui.screens.orders

import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.repository.OrderInput
import com.mirevex.gallery.data.repository.OrderItem
import com.mirevex.gallery.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MyOrdersRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    /**
     * Creates one order with an item per artwork id and fails the test if the insert fails.
     */
    private fun order(email: String, vararg artworkIds: String) = runBlocking {
        graph.orderRepository.createOrder(
            OrderInput(
                customerName = "Lin Mei", customerEmail = email, customerPhone = "+886 912 345 678",
                items = artworkIds.map { OrderItem(artworkId = it) }, shippingCost = 0.0, currency = "TWD",
                shippingZone = "taiwan", address = "1 Roosevelt Rd, Taipei City, 106, Taiwan", line1 = "1 Roosevelt Rd",
                line2 = "", city = "Taipei City", state = "", postalCode = "106", country = "Taiwan", countryIso = "tw",
            )
        ).getOrThrow()
    }

    @Test
    fun codeIsSentAWrongCodeIsRefusedAndOrdersComeGrouped() {
        order("mei@example.com", ART + "1", ART + "2")
        order("mei@example.com", ART + "4")
        order("someone@example.com", ART + "5")
        val vm = MyOrdersViewModel(graph.saleRepository, graph.otpRepository)

        vm.updateEmail("mei@")
        vm.sendCode()
        assertEquals("Invalid email format", vm.uiState.value.emailError)

        // Surrounding spaces are trimmed and capitals lowered, so the code is mailed to the
        // lowercase address looked up next.
        vm.updateEmail(" Mei@Example.com ")
        vm.sendCode()
        waitFor { !vm.uiState.value.sendingCode && vm.uiState.value.step == OrdersStep.ENTER_CODE }
        val mail = standIn.server.outbox.last { it.to == "mei@example.com" }
        // The code is taken from the sent mail body, so the right code is used later without being
        // known in advance.
        val code = Regex("Your code is (\\d{6})").find(mail.body)!!.groupValues[1]

        vm.updateCode("12a3")
        vm.verifyCode()
        assertEquals("Enter the 6-digit code", vm.uiState.value.codeError)
        // Picks a six-digit code that cannot equal the real one, so the wrong-code path runs.
        vm.updateCode(if (code == "000000") "111111" else "000000")
        vm.verifyCode()
        waitFor { !vm.uiState.value.verifying && vm.uiState.value.codeError != null }
        assertEquals("Invalid code. Try again.", vm.uiState.value.codeError)
        assertEquals(OrdersStep.ENTER_CODE, vm.uiState.value.step)

        vm.updateCode(code)
        vm.verifyCode()
        waitFor { vm.uiState.value.step == OrdersStep.AUTHORIZED && vm.uiState.value.orderGroups.isNotEmpty() }
        with(vm.uiState.value) {
            assertNull(ordersError)
            assertEquals("mei@example.com", verifiedEmail)
            // Three sales rows come from the two orders for this address, two plus one, and the
            // other address's order is left out; grouping gives groups of 2 and 1.
            assertEquals(3, orders.size)
            assertEquals(listOf(1, 2), orderGroups.map { it.sales.size }.sorted())
        }
    }

    private companion object {
        /**
         * Prefix of the seeded artwork ids, one character short, so appending a digit forms each
         * id.
         */
        const val ART = "a1000000-0000-4000-8000-00000000000"
    }
}
