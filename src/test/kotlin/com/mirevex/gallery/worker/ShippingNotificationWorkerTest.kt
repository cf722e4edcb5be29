package com.mirevex.gallery.worker

import android.content.Context
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.SerialExecutor
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import androidx.work.testing.TestForegroundUpdater
import androidx.work.testing.TestProgressUpdater
import java.util.UUID
import java.util.concurrent.Executor
import kotlinx.coroutines.Dispatchers
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.model.Carrier
import com.mirevex.gallery.data.repository.OrderInput
import com.mirevex.gallery.data.repository.OrderItem
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ShippingNotificationWorkerTest {
    @get:Rule val standIn = StandInRule()

    /**
     * JUnit 4 makes a new test-class instance for every test method, so each test gets its own
     * graph.
     */
    private val graph = TestGraph()

    /**
     * The class name is ignored: this always builds ShippingNotificationWorker wired to the
     * graph's shipping-notification repository, artwork repository and session manager. parameters
     * also passes this factory into WorkerParameters.
     */
    private val factory = object : WorkerFactory() {
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
            ShippingNotificationWorker(
                appContext, workerParameters, graph.shippingNotificationRepository, graph.artworkRepository, graph.sessionManager,
            )
    }

    /**
     * What WorkManager hands a worker. Built here because work-testing 2.9.1's
     * TestListenableWorkerBuilder calls a WorkerFactory method that work-runtime 2.10 no longer has.
     */
    private fun parameters(input: Data, tags: Set<String>, attempt: Int): WorkerParameters {
        // Runs each task at once on the calling thread, so nothing the worker hands to the main or
        // serial executor waits for another thread.
        val direct = Executor { it.run() }
        val tasks = object : TaskExecutor {
            override fun getMainThreadExecutor() = direct
            override fun getSerialTaskExecutor() = object : SerialExecutor {
                override fun execute(command: Runnable) = command.run()
                // Every command has already run inline by the time execute returns, so there is
                // never anything pending.
                override fun hasPendingTasks() = false
            }
        }
        // The arguments are the id, input data, tags, runtime extras, run attempt count,
        // generation 0, background executor, worker coroutine context, task executor, factory and
        // the test progress and foreground updaters. attempt is the run attempt count; the second
        // test passes 0 and then 4.
        return WorkerParameters(
            UUID.randomUUID(), input, tags, WorkerParameters.RuntimeExtras(), attempt, 0, direct, Dispatchers.Default,
            tasks, factory, TestProgressUpdater(), TestForegroundUpdater(),
        )
    }

    /** One order of the mountain painting, marked paid and shipped on the stand-in. */
    private fun shippedOrder(): String = runBlocking {
        // getOrThrow makes a failed order stop the test right here; the returned order_id is the
        // key used to find its sales rows.
        val orderId = graph.orderRepository.createOrder(
            OrderInput(
                customerName = "Lin Mei", customerEmail = "mei@example.com", customerPhone = "+886 912 345 678",
                items = listOf(OrderItem(artworkId = MOUNTAIN)), shippingCost = 0.0, currency = "TWD",
                shippingZone = "taiwan", address = "1 Roosevelt Rd, Taipei City, 106, Taiwan", line1 = "1 Roosevelt Rd",
                line2 = "", city = "Taipei City", state = "", postalCode = "106", country = "Taiwan", countryIso = "tw",
            )
        ).getOrThrow().order_id!!
        // Patches each sales row of the order directly on the server, bypassing the app. With one
        // artwork in the order this is one row.
        standIn.server.rows("sales").filter { (it["order_id"] as JsonPrimitive).content == orderId }.forEach {
            standIn.server.update("sales", (it["id"] as JsonPrimitive).content, buildJsonObject {
                put("status", "completed")
                put("shipping_status", "shipped")
            })
        }
        orderId
    }

    private fun run(orderId: String, email: String, attempt: Int = 0): ListenableWorker.Result {
        // Uses the real request builder so the worker reads the same input data and tags that
        // enqueueing would give it; only the address and attempt change between calls.
        val request = ShippingNotificationWorker.buildRequest(
            orderId = orderId, customerName = "Lin Mei", customerEmail = email,
            carrierName = Carrier.DHL.displayName, trackingNumber = "1234567890", artworkIds = listOf(MOUNTAIN),
        )
        val worker = factory.createWorker(
            graph.context, ShippingNotificationWorker::class.java.name, parameters(request.workSpec.input, request.tags, attempt),
        )
        // doWork is a suspend function; runBlocking waits for its Result on the test thread.
        return runBlocking { worker.doWork() }
    }

    @Test
    fun sendsTheMailWithTheAdminToken() {
        val orderId = shippedOrder()
        // The admin signs in before the run; the test expects the mail to go out with this
        // session's token.
        runBlocking { graph.authRepository.login("admin", "gallery-admin-2026").getOrThrow() }
        assertEquals(ListenableWorker.Result.success(), run(orderId, "mei@example.com"))
        // single fails the test unless exactly one mail went to the customer's address.
        val mail = standIn.server.outbox.single { it.to == "mei@example.com" }
        assertEquals("Your order has shipped #$orderId", mail.subject)
        assertTrue(mail.body, mail.body.contains("- Morning on Hehuan Mountain"))
        assertTrue(mail.body, mail.body.contains("tracking-id=1234567890"))
    }

    @Test
    fun blankEmailIsSkippedAndAFailureIsRetriedUntilTheLastAttempt() {
        val orderId = shippedOrder()
        // An address of only whitespace counts as none: the worker still reports success and
        // nothing is mailed.
        assertEquals(ListenableWorker.Result.success(), run(orderId, " "))
        assertTrue(standIn.server.outbox.isEmpty())

        // No admin signed in: the server refuses the mail.
        assertEquals(ListenableWorker.Result.retry(), run(orderId, "mei@example.com", attempt = 0))
        // At attempt 4 the worker gives up rather than asking for a retry, and its output carries
        // the server's reason code under KEY_LAST_ERROR.
        val last = run(orderId, "mei@example.com", attempt = 4)
        assertTrue(last is ListenableWorker.Result.Failure)
        assertEquals("not_admin", last.outputData.getString(ShippingNotificationWorker.KEY_LAST_ERROR))
        assertTrue(standIn.server.outbox.isEmpty())
    }

    private companion object {
        /**
         * The artwork id that both the placed order and the worker's request refer to.
         */
        const val MOUNTAIN = "a1000000-0000-4000-8000-000000000001"
    }
}
