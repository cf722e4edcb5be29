/*
 * Exercises AdminSalesViewModel against the StandInRule server. One test covers the ship dialog's
 * tracking-number rules for each carrier; the other covers the mark-paid then mark-shipped path,
 * which rewrites the sales rows and enqueues a unique shipping-notification work request. Each
 * test first creates one two-artwork order through orderRepository, signs in as admin and builds
 * the view model, then waits for the order group to appear. Results are checked both in uiState
 * and in the server's sales rows, one row per artwork, so each list comparison has two entries.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.work.Configuration
import androidx.work.WorkManager
import com.mirevex.gallery.waitFor
import java.util.concurrent.Executors
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.local.SalesViewedDataStore
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.model.SaleStatus
import com.mirevex.gallery.data.repository.OrderInput
import com.mirevex.gallery.data.repository.OrderItem
import com.mirevex.gallery.worker.ShippingNotificationWorker
import kotlinx.coroutines.Dispatchers
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdminSalesRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    /** Places one two-artwork order, signs the admin in and opens the sales list on it. */
    private fun salesWithOneOrder(): Pair<AdminSalesViewModel, String> {
        // getOrThrow fails the test if the order insert fails, and order_id is the key the pay and
        // ship dialogs are opened with.
        val orderId = runBlocking {
            graph.orderRepository.createOrder(
                OrderInput(
                    customerName = "Lin Mei", customerEmail = "mei@example.com", customerPhone = "+886 912 345 678",
                    items = listOf(OrderItem(artworkId = MOUNTAIN), OrderItem(artworkId = HARBOUR)), shippingCost = 0.0,
                    currency = "TWD", shippingZone = "taiwan", address = "1 Roosevelt Rd, Taipei City, 106, Taiwan",
                    line1 = "1 Roosevelt Rd", line2 = "", city = "Taipei City", state = "", postalCode = "106",
                    country = "Taiwan", countryIso = "tw",
                )
            ).getOrThrow().order_id!!
        }
        runBlocking {
            graph.client.client.auth.awaitInitialization() // the client's own session load must not race the login
            graph.authRepository.login("admin", "gallery-admin-2026").getOrThrow()
        }
        // The view model loads sales on its own; the wait makes sure the order group exists before
        // the caller opens a dialog on it.
        val vm = AdminSalesViewModel(graph.saleRepository, graph.artworkRepository, SalesViewedDataStore(graph.dataStore), graph.context)
        waitFor { vm.uiState.value.orderGroups.isNotEmpty() }
        return vm to orderId
    }

    /**
     * Reads the server's raw sales rows for one order by comparing the order_id column's string
     * content.
     */
    private fun salesOf(orderId: String) =
        standIn.server.rows("sales").filter { (it["order_id"] as JsonPrimitive).content == orderId }

    @Test
    fun trackingNumberRulesFollowTheSelectedCarrier() {
        val (vm, orderId) = salesWithOneOrder()
        vm.openShipDialog(orderId)
        fun error() = vm.uiState.value.trackingNumberError

        // Input is cut down to digits, so the hyphen, space and letters vanish, and the six digits
        // left fall short of the first carrier's 12–14.
        vm.updateTrackingNumber("12-34 ab56")
        assertEquals("123456", vm.uiState.value.trackingNumberInput)
        assertEquals("Invalid Chunghwa Post Co., Ltd. tracking number. Expected: 12–14 digits", error())
        // Fifteen digits goes past the carrier's 14-character maximum, and that length message is
        // shown in place of the format one.
        vm.updateTrackingNumber("123456789012345")
        assertEquals("Chunghwa Post Co., Ltd. tracking numbers are at most 14 characters", error())
        // Changing carrier re-checks the number already typed: 15 digits is one of the accepted
        // lengths of 12, 15 or 20, so the error clears.
        vm.selectCarrier(Carrier.FEDEX)
        assertNull(error())
        vm.updateTrackingNumber("1234567890123")
        assertEquals("Invalid FedEx tracking number. Expected: 12, 15 or 20 digits", error())
        // Switching again re-checks the 13 digits typed before against an 11-character maximum.
        vm.selectCarrier(Carrier.DHL)
        assertEquals("DHL tracking numbers are at most 11 characters", error())
        vm.updateTrackingNumber("1234567890")
        assertNull(error())

        // While typing, a number under the maximum shows no error; confirming runs the full check,
        // so an empty number and a 9-digit one each fail there, the dialog stays on the same order
        // and both sales remain not_shipped.
        vm.updateTrackingNumber("")
        vm.confirmMarkShipped()
        assertEquals("Tracking number is required", error())
        vm.updateTrackingNumber("123456789")
        vm.confirmMarkShipped()
        assertEquals("Invalid DHL tracking number. Expected: 10–11 digits", error())
        assertEquals(orderId, vm.uiState.value.shipDialogOrderKey)
        assertEquals(listOf("not_shipped", "not_shipped"), salesOf(orderId).map { (it["shipping_status"] as JsonPrimitive).content })
    }

    @Test
    fun markPaidThenShippedWritesTheOrderAndEnqueuesTheShippingMail() {
        // work-testing 2.9.1's WorkManagerTestInitHelper does not run on work-runtime 2.10: the real one, one thread.
        val worker = Executors.newSingleThreadExecutor()
        // WorkManager is initialized with one executor for both work and tasks before the view
        // model exists, so any work it enqueues goes to this instance.
        WorkManager.initialize(graph.context, Configuration.Builder().setExecutor(worker).setTaskExecutor(worker).build())
        val (vm, orderId) = salesWithOneOrder()

        vm.openPayDialog(orderId)
        vm.confirmMarkPaid()
        // The wait ends on either a closed dialog or an error; asserting that the error is null
        // then shows which one ended it.
        waitFor { vm.uiState.value.payDialogOrderKey == null || vm.uiState.value.actionError != null }
        assertNull(vm.uiState.value.actionError)
        // aggregateStatus is read from the single group once both of its sales rows are completed.
        waitFor { vm.uiState.value.orderGroups.single().aggregateStatus == SaleStatus.COMPLETED }
        assertEquals(listOf("completed", "completed"), salesOf(orderId).map { (it["status"] as JsonPrimitive).content })

        // Paying twice: nothing left to mark, the dialog stays open with the message.
        vm.openPayDialog(orderId)
        vm.confirmMarkPaid()
        waitFor { vm.uiState.value.actionError != null }
        assertEquals("The order wasn't updated. Please sign in again as admin.", vm.uiState.value.actionError)
        // A failed update keeps payDialogOrderKey on the order; dismissing the dialog and clearing
        // the toast resets the state for the ship step.
        assertEquals(orderId, vm.uiState.value.payDialogOrderKey)
        vm.dismissPayDialog()
        vm.clearToast()

        vm.openShipDialog(orderId)
        vm.selectCarrier(Carrier.DHL)
        vm.updateTrackingNumber("1234567890")
        vm.confirmMarkShipped()
        // The dialog key clears on success, and isMarkingShipped turning false marks the end of
        // the write, so both are awaited before reading rows.
        waitFor { vm.uiState.value.shipDialogOrderKey == null && !vm.uiState.value.isMarkingShipped }
        assertNull(vm.uiState.value.actionError)
        val shipped = salesOf(orderId)
        assertEquals(listOf("shipped", "shipped"), shipped.map { (it["shipping_status"] as JsonPrimitive).content })
        assertEquals("DHL", (shipped.first()["tracking_carrier"] as JsonPrimitive).content)

        // Read off the main thread: WorkManager's database refuses main-thread queries.
        val (unique, tagged) = runBlocking(Dispatchers.IO) {
            val workManager = WorkManager.getInstance(graph.context)
            workManager.getWorkInfosForUniqueWork("shipping_notification:$orderId").get() to
                workManager.getWorkInfosByTag(ShippingNotificationWorker.TAG).get()
        }
        // The same single work request is found by the unique name built from the order id and by
        // the worker's tag, so exactly one shipping mail was queued.
        assertEquals(unique.single().id, tagged.single().id)
    }

    /**
     * Ids of two seeded artworks, both placed in the one test order.
     */
    private companion object {
        const val MOUNTAIN = "a1000000-0000-4000-8000-000000000001"
        const val HARBOUR = "a1000000-0000-4000-8000-000000000002"
    }
}
