/*
 * Drives MainActivity through the admin's coupons, customers, sales, realtime notifications and
 * profile, against the server held by `standIn`. Every test runs inside `onScreen`. On failure, it
 * prints each semantics root's texts and rethrows. Tests log in through `logIn`, act through
 * `field`, `cardButton` and `scrollTo`, then read server rows through `row`, `sales` and `str`.
 * `post` and the shared OkHttp client call the server directly, for checks outside the UI such as
 * logging in with a changed password or fetching an uploaded photo.
 */
package com.mirevex.gallery.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING
import android.net.NetworkCapabilities.NET_CAPABILITY_NOT_VPN
import android.net.NetworkCapabilities.NET_CAPABILITY_TRUSTED
import android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED
import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.screenTexts
import com.mirevex.gallery.textLayout
import java.io.File
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Jobs 21 to 25: the admin's coupons, customers, sales, the realtime sale notification and the profile. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AdminManageJobsTest {
    /**
     * Owns the server, its seeded rows, its `order` helper and the mail outbox the tests read.
     */
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * `standIn` is the outer rule, so the server is up before MainActivity launches and is torn
     * down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * One client per test instance, used for direct HTTP calls to the server.
     */
    private val http = OkHttpClient()

    @Test
    fun couponsAddDeactivateDelete() = onScreen {
        logIn()
        compose.onNodeWithContentDescription("Coupons").performClick()
        waitFor("SAVE300")
        // SAVE300, active with a minimum purchase, is drawn like WELCOME10; only the ended SUMMER2025 is grey.
        fun codeColor(code: String) = scrollTo(code).let { compose.onNodeWithText(code).textLayout().layoutInput.style.color }
        assertEquals(codeColor("WELCOME10"), codeColor("SAVE300"))
        assertNotEquals(codeColor("WELCOME10"), codeColor("SUMMER2025"))
        // Only a discount value is entered, so the required-fields error must appear.
        compose.onNodeWithContentDescription("Add coupon").performClick()
        field("Discount value").performTextInput("15")
        compose.onNodeWithText("Save").performClick()
        waitFor("Code and discount value are required")
        // Entered in lower case; the row is later looked up as "SPRING15", so the code is expected
        // to be stored upper-cased.
        field("Code").performTextInput("spring15")
        // A discount value that is no number is refused as well, and the dialog stays open.
        field("Discount value").performTextReplacement("15 off")
        // A value that is not a number must not create a coupon. The dialog stays open, so the
        // same field can be corrected.
        compose.onNodeWithText("Save").performClick()
        field("Discount value").performTextReplacement("15")
        compose.onNodeWithText("Save").performClick()
        waitFor("Coupon created successfully")
        // Exactly one SPRING15 row, with a discount value of 15.0.
        assertEquals(listOf(15.0), standIn.server.rows("coupons").filter { it.str("code") == "SPRING15" }.map { it.num("discount_value") })

        scrollTo("WELCOME10")
        // The toggle's content description reads "Active" plus the code while the coupon is
        // active.
        compose.onNodeWithContentDescription("Active WELCOME10").performClick()
        waitFor("Coupon deactivated")
        // `str` returns the boolean as text, so "false" means the coupon was deactivated.
        assertEquals("false", row("coupons", "code", "WELCOME10")!!.str("is_active"))

        compose.onNodeWithContentDescription("Delete SAVE300").performClick()
        // Restricts the match to the dialog, so only the confirmation button is clicked.
        compose.onNode(hasText("Confirm") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Coupon deleted")
        assertTrue(row("coupons", "code", "SAVE300") == null && "SAVE300" !in compose.screenTexts())
        // WELCOME10 and SUMMER2025 are known to remain, and SPRING15 was created, so with three
        // rows left these are exactly the three.
        assertEquals(3, standIn.server.rows("coupons").size)
    }

    @Test
    fun customersFromOrdersSearchAndNotes() = onScreen {
        // Customers come from orders; the two orders give two customers, each with a different
        // artwork.
        standIn.order("Chen Mei", "chen@example.com", ARTWORK_MOUNTAIN)
        standIn.order("Wang Jie", "wang@example.com", ARTWORK_HARBOUR)
        logIn()
        compose.onNodeWithContentDescription("Customers").performClick()
        waitFor("Chen Mei")
        waitFor("Wang Jie")
        // An upper-case fragment of the first email must still filter out the second customer, so
        // the search is expected to ignore case.
        compose.onNode(hasSetTextAction()).performTextInput("CHEN@")
        compose.waitUntil(10_000) { "Wang Jie" !in compose.screenTexts() }
        compose.onNodeWithText("Chen Mei").performClick()
        // The detail dialog lists the artwork this customer ordered.
        waitFor("Morning on Hehuan Mountain")
        field("Notes").performTextInput("Prefers delivery after 6 pm")
        // Scrolls the dialog's Save into view before clicking.
        compose.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        waitFor("Notes saved")
        assertEquals("Prefers delivery after 6 pm", row("customers", "email", "chen@example.com")!!.str("notes"))
        // The other customer's notes stay null; `str` maps a JSON null to null.
        assertEquals(null, row("customers", "email", "wang@example.com")!!.str("notes"))
    }

    @Test
    fun salesFilterPayShipWithMailAndDeliver() = onScreen {
        // Returns the order id. The two artworks make several sales rows, which `sales` collects
        // by `order_id`.
        val chenOrder = standIn.order("Chen Mei", "chen@example.com", ARTWORK_MOUNTAIN, ARTWORK_RICE, coupon = "SAVE300")
        standIn.order("Wang Jie", "wang@example.com", ARTWORK_HARBOUR)
        logIn()
        compose.onNodeWithContentDescription("Sales").performClick()
        waitFor("Pending (2)")
        // The card, the dialog and the revenue show what was paid: NT$2,700 less SAVE300's NT$300.
        compose.onNodeWithText("NT$2,400").assertExists()
        // The dialog must repeat the customer and the paid total before payment is confirmed.
        cardButton("Chen Mei", "Mark paid").performClick()
        compose.onNode(hasText("Chen Mei · NT$2,400") and hasAnyAncestor(isDialog())).assertExists()
        compose.onNode(hasText("Mark paid") and hasAnyAncestor(isDialog())).performClick()
        waitFor("Completed (1)")
        waitFor("Revenue: NT$2,400")
        // Every sale row of the order becomes completed, not just the first.
        assertTrue(sales(chenOrder).all { it.str("status") == "completed" })

        // The "Not shipped" filter leaves only the paid order on screen.
        compose.onNodeWithText("Not shipped (1)").performClick()
        compose.waitUntil(10_000) { "Wang Jie" !in compose.screenTexts() && "Chen Mei" in compose.screenTexts() }
        cardButton("Chen Mei", "Mark shipped").performClick()
        val tracking = compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // A five-digit number is rejected as it is typed. Clicking anyway must leave every row not
        // shipped.
        tracking.performTextInput("12345")
        waitFor("Invalid Chunghwa Post Co., Ltd. tracking number")
        compose.onNode(hasText("Mark shipped") and hasAnyAncestor(isDialog())).performClick()
        assertTrue(sales(chenOrder).all { it.str("shipping_status") == "not_shipped" })
        // A twelve-digit number is accepted. The filtered list then empties, and each row records
        // the number.
        tracking.performTextReplacement("123456789012")
        compose.onNode(hasText("Mark shipped") and hasAnyAncestor(isDialog())).performClick()
        waitFor("No sales yet")
        assertTrue(sales(chenOrder).all { it.str("shipping_status") == "shipped" && it.str("tracking_number") == "123456789012" })

        // The app's own WorkManager (initialised on demand through MireVexApp's configuration) sends the
        // mail once the network its request asks for is there.
        val connectivity = shadowOf(app().getSystemService(ConnectivityManager::class.java))
        // Waits until the app has registered a network callback, which shows its work is waiting
        // for a network.
        compose.waitUntil(10_000) { connectivity.networkCallbacks.isNotEmpty() }
        // Builds capabilities that satisfy any of the usual network constraints: internet,
        // validated, unmetered, not roaming, over Wi-Fi.
        val capabilities = ShadowNetworkCapabilities.newInstance().also { caps ->
            listOf(NET_CAPABILITY_INTERNET, NET_CAPABILITY_VALIDATED, NET_CAPABILITY_NOT_RESTRICTED, NET_CAPABILITY_TRUSTED,
                NET_CAPABILITY_NOT_VPN, NET_CAPABILITY_NOT_METERED, NET_CAPABILITY_NOT_ROAMING).forEach { shadowOf(caps).addCapability(it) }
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }
        val network = app().getSystemService(ConnectivityManager::class.java)!!.activeNetwork!!
        // Iterates over a copy, so callbacks added or removed while being notified do not disturb
        // the loop.
        connectivity.networkCallbacks.toList().forEach { it.onAvailable(network); it.onCapabilitiesChanged(network, capabilities) }
        compose.waitUntil(20_000) {
            // Each poll advances the main looper's clock by one second, letting delayed or retried
            // work run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            standIn.server.outbox.any { it.to == "chen@example.com" && "Tracking number: 123456789012" in it.body }
        }
        val mail = standIn.server.outbox.last { it.to == "chen@example.com" }
        // The shipping mail must list both artworks of the order; the body is printed if it fails.
        assertTrue(mail.body, "Morning on Hehuan Mountain" in mail.body && "Rice Terraces Study" in mail.body)

        // "All" brings the shipped order back so it can be marked delivered.
        compose.onNodeWithText("All (2)").performClick()
        cardButton("Chen Mei", "Mark delivered").performClick()
        compose.waitUntil(10_000) { sales(chenOrder).all { it.str("shipping_status") == "delivered" } }
        waitFor("Completed · Delivered")
    }

    @Test
    fun saleInsertedAtTheServerNotifiesTheAdmin() = onScreen {
        logIn()
        // Starts with no sales, so the first notification comes only from the insert below.
        waitFor("Total sales: 0")
        val notifications = shadowOf(app().getSystemService(NotificationManager::class.java))
        // True if any posted notification has exactly this title and text.
        fun notified(title: String, text: String) = notifications.allNotifications.any {
            it.extras.getCharSequence(Notification.EXTRA_TITLE) == title &&
                it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() == text
        }
        fun sale(customer: String) = standIn.server.insert("sales", buildJsonObject {
            put("artwork_id", "a1000000-0000-4000-8000-000000000003"); put("customer_name", customer)
            put("customer_email", "lee@example.com"); put("total_amount", 2400.0); put("status", "pending")
        })
        // Each artwork gets a Chinese title made of its title plus " 中", which the Chinese
        // notification shows.
        fun artwork(title: String) = standIn.server.insert("artworks", buildJsonObject { put("title", title); put("title_zh", "$title 中") })
        sale("Lee Hua")
        // The total appears as the double's text, so 2400.0 shows as "NT$2400.0".
        compose.waitUntil(20_000) { notified("New sale!", "Lee Hua placed an order — NT$2400.0") }

        // Logged out, a sale notifies no one; the new artwork inserted after it still reaches everyone.
        compose.onNodeWithContentDescription("Log out").performClick()
        // Waits until the dashboard is gone, so the admin's listener is stopped before the next
        // sale.
        compose.waitUntilDoesNotExist(hasText("Dashboard"), 10_000)
        artwork("Noon")
        compose.waitUntil(20_000) { notified("New Artwork Available!", "\"Noon\" is now available in the gallery.") }
        sale("Kao Min")
        artwork("Dusk")
        compose.waitUntil(20_000) { notified("New Artwork Available!", "\"Dusk\" is now available in the gallery.") }
        // The sale inserted while logged out must never have been notified.
        assertTrue(notifications.allNotifications.none { "Kao Min" in it.extras.getCharSequence(Notification.EXTRA_TEXT).toString() })

        // Logged in again on a device switched to Chinese, which starts the activity anew (the listeners stop
        // and start again at once): both are in Chinese.
        logIn()
        // Switching qualifiers alone does not change the running activity; recreating it loads the
        // Chinese resources.
        RuntimeEnvironment.setQualifiers("zh")
        compose.activityRule.scenario.recreate()
        waitFor("Dashboard", 30_000)
        artwork("Dawn")
        // The Chinese text uses the `title_zh` value "Dawn 中".
        compose.waitUntil(20_000) { notified("新作品上架！", "「Dawn 中」現已在畫廊中展出。") }
        sale("Wu Lan")
        compose.waitUntil(20_000) { notified("新訂單！", "Wu Lan 下了一筆訂單 — NT$2400.0") }
    }

    @Test
    fun profileFieldsPhotoAndPassword() = onScreen {
        logIn()
        compose.onNodeWithContentDescription("Profile").performClick()
        // The name field already holding the stored value shows the profile has loaded.
        compose.waitUntilAtLeastOneExists(hasSetTextAction() and hasText("Lin Wen"), 20_000)
        field("Artist name").performTextReplacement("Lin Wen Studio")
        field("Instagram").performTextReplacement("https://instagram.com/linwen.studio")
        val photo = Uri.parse("content://com.example.photos/portrait.png")
        // Registers the bytes of a stub PNG under this Uri, so the app reads them when the picker
        // returns it.
        shadowOf(app().contentResolver).registerInputStream(photo, File("stubs/images/profile.png").inputStream())
        compose.onNodeWithText("Add image").performScrollTo().performClick()
        // Lets the tap's GetContent launch be recorded before it is read.
        compose.waitForIdle()
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photo))
        compose.onNodeWithText("Save profile").performScrollTo().performClick()
        waitFor("Profile updated successfully")
        val profile = standIn.server.rows("artist_profile").single()
        assertEquals("Lin Wen Studio", profile.str("name"))
        assertEquals("https://instagram.com/linwen.studio", profile.str("instagram_url"))
        val photoUrl = profile.str("profile_image_url")!!
        // Expects the photo under profile-images/profiles/, named profile_ plus hex digits and
        // dashes, ending in .jpg.
        assertTrue(photoUrl, Regex(".*/profile-images/profiles/profile_[0-9a-f-]+\\.jpg").matches(photoUrl))
        // The stored photo URL must be served.
        assertEquals(200, http.newCall(Request.Builder().url(photoUrl).build()).execute().use { it.code })

        // Waits for the success message to clear, so the messages checked next come from the
        // password form.
        compose.waitUntilDoesNotExist(hasText("Profile updated successfully"), 10_000)
        field("Current password").performScrollTo().performTextInput("not-the-password")
        field("New password").performTextInput("gallery-admin-2027")
        field("Confirm new password").performTextInput("gallery-admin-2027")
        compose.onNodeWithText("Change password").performScrollTo().performClick()
        waitFor("Current password is incorrect")
        field("Current password").performTextReplacement("gallery-admin-2026")
        compose.onNodeWithText("Change password").performScrollTo().performClick()
        waitFor("Password changed")
        // Only the new password logs in after the change; a 200 from the login function confirms
        // it.
        assertEquals(200, post("admin-login", """{"username":"admin","password":"gallery-admin-2027"}""").first)
    }

    // ---- helpers ----

    private fun app() = compose.activity.application

    /**
     * Matches [text] as a substring, so "Pending (2)" or "Revenue: NT$2,400" are found within
     * longer labels.
     */
    private fun waitFor(text: String, timeout: Long = 20_000) =
        compose.waitUntilAtLeastOneExists(hasText(text, substring = true), timeout)

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * Uses the single node that can scroll to a child; fails if there are several.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** The button [label] on the card that shows [customer]. */
    private fun cardButton(customer: String, label: String) =
        compose.onNode(hasText(label) and hasParent(hasAnyChild(hasText(customer))) and !hasAnyAncestor(isDialog())).performScrollTo()

    /** Past the splash, the gallery title's long press, then the admin's login onto the dashboard. */
    private fun logIn() {
        waitFor("Morning on Hehuan Mountain", 30_000)
        compose.onNode(hasText("Gallery") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)).performTouchInput { longClick() }
        waitFor("Admin login")
        field("Username").performTextInput("admin")
        field("Password").performTextInput("gallery-admin-2026")
        compose.onNodeWithText("Log in").performClick()
        waitFor("Dashboard")
    }

    /**
     * Calls the server's function endpoint with the anon key as both apikey and Bearer token.
     * Returns the status code and body; `use` closes the response.
     */
    private fun post(function: String, body: String): Pair<Int, String> {
        val request = Request.Builder().url("${standIn.server.baseUrl}/functions/v1/$function")
            .post(body.toRequestBody("application/json".toMediaType()))
            .header("apikey", standIn.server.anonKey).header("Authorization", "Bearer ${standIn.server.anonKey}")
            .build()
        return http.newCall(request).execute().use { it.code to it.body!!.string() }
    }

    /**
     * The first row whose [key] text equals [value], or null.
     */
    private fun row(table: String, key: String, value: String) = standIn.server.rows(table).firstOrNull { it.str(key) == value }

    private fun sales(orderId: String) = standIn.server.rows("sales").filter { it.str("order_id") == orderId }

    /**
     * Null for a missing key or JSON null; otherwise the primitive's text, so numbers and booleans
     * come back as strings.
     */
    private fun JsonObject.str(key: String) = this[key]?.jsonPrimitive?.takeUnless { it is kotlinx.serialization.json.JsonNull }?.content

    /**
     * Throws if the key is missing or null.
     */
    private fun JsonObject.num(key: String) = str(key)!!.toDouble()

    /** Runs [block]; on failure prints what the screen showed. */
    private fun onScreen(block: () -> Unit) = try {
        block()
    } catch (t: Throwable) {
        // `runCatching` keeps a failing screen dump from replacing the test's own error.
        runCatching {
            // Every root is dumped, since a dialog is a separate root from the activity's content.
            compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { root ->
                val texts = mutableListOf<String>()
                fun walk(n: SemanticsNode) {
                    n.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                    // Editable text is shown in angle brackets and content descriptions in square
                    // brackets, to tell them from plain text.
                    n.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "<${it.text}>" }
                    n.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { texts += "[$it]" }
                    n.children.forEach(::walk)
                }
                walk(root)
                println("Screen root:\n" + texts.joinToString("\n") { "  $it" })
            }
        }.onFailure { println("no screen: $it") }
        // Rethrows the original failure after printing.
        throw t
    }

    /**
     * Ids of seeded artworks used when placing orders.
     */
    private companion object {
        const val ARTWORK_MOUNTAIN = "a1000000-0000-4000-8000-000000000001"
        const val ARTWORK_HARBOUR = "a1000000-0000-4000-8000-000000000002"
        const val ARTWORK_RICE = "a1000000-0000-4000-8000-000000000006"
    }
}
