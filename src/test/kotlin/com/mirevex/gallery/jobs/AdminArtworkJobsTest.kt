/*
 * Drives MainActivity under Robolectric through the admin's artwork jobs, with the server held by
 * `standIn` as the backend that tests seed beforehand and read back afterwards. Each test reaches
 * the admin screens the same way: it long-presses the gallery title, logs in and waits for the
 * dashboard. It then acts on the UI and checks what the screen shows, the server's rows, the HTTP
 * status of image URLs and the notifications posted. `waitFor` prints the screen's texts before
 * rethrowing, so a failed wait shows what was on screen.
 */
package com.mirevex.gallery.jobs

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ApplicationProvider
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.screenTexts
import com.mirevex.gallery.textLayout
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 15-20: admin login, dashboard, reorder, add, edit and delete an artwork, through MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AdminArtworkJobsTest {
    /**
     * Holds the server whose rows, inserts and outbox the assertions read; seeding through it must
     * happen before the activity loads its data.
     */
    private val standIn = StandInRule()
    /**
     * Launches MainActivity for each test; its `activity` and `runOnIdle` are used to answer the
     * image picker.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * `standIn` is the outer rule, so it starts before and finishes after the compose rule. The
     * server is therefore up when MainActivity starts and is still there while the activity is
     * torn down.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Polls for at least one node matching [matcher] (20 s by default). On any failure it prints
     * every text on screen and rethrows, so the test still fails on the original error.
     */
    private fun waitFor(matcher: SemanticsMatcher, timeout: Long = 20_000) =
        try {
            compose.waitUntilAtLeastOneExists(matcher, timeout)
        } catch (e: Throwable) {
            println("Screen shows:\n" + compose.screenTexts().joinToString("\n") { "  $it" })
            throw e
        }

    /**
     * Matches the one vertically scrollable container; `onNode` with it fails if the screen has
     * none or several.
     */
    private val vScroll = SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /**
     * True when no node's whole text equals [text], since `onAllNodesWithText` matches exactly by
     * default. "3" therefore does not match "NT$3,590".
     */
    private fun gone(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** The gallery title's long press, as the app's secret entry to the admin login. */
    private fun openAdminLogin() {
        // The first gallery load gets 30 s; a seeded title showing means the gallery has loaded
        // before the long press.
        waitFor(hasText("Morning on Hehuan Mountain"), 30_000)
        // Other nodes may also read "Gallery", so the match is narrowed to the one that carries a
        // long-click action.
        compose.onNode(hasText("Gallery") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick))
            .performTouchInput { longClick() }
        waitFor(hasText("Admin login"))
    }

    /**
     * Text-field semantics include the field's label, so `hasText` finds each field by its label.
     * Replacement clears earlier input, which lets job15 call this twice without appending.
     */
    private fun logIn(password: String) {
        compose.onNode(hasSetTextAction() and hasText("Username")).performTextReplacement("admin")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
    }

    /**
     * "Revenue" appearing is the sign that the dashboard's figures have loaded, not just its
     * title.
     */
    private fun openDashboard() {
        openAdminLogin()
        logIn("gallery-admin-2026")
        waitFor(hasText("Revenue"))
    }

    /** Scrolls the screen's vertical list or column to the node with [text] and taps it. */
    private fun tap(text: String) {
        // A lazy list may not have composed off-screen rows, so it scrolls first; only then does
        // the clickable node with [text] exist.
        compose.onNode(vScroll).performScrollToNode(hasText(text))
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    /**
     * A button (by its content description) in the dashboard row of the artwork titled [title]; tapped
     * by its click action, as the add button floats over the last row.
     */
    private fun rowButton(title: String, description: String): SemanticsNodeInteraction {
        // The button is matched as a sibling of the row's title: its parent has a child with
        // [title]. `assertExists` fails here rather than at the later action.
        compose.onNode(vScroll).performScrollToNode(hasText(title))
        return compose.onNode(hasContentDescription(description) and hasParent(hasAnyChild(hasText(title))))
            .apply { assertExists() }
    }

    /**
     * Answers the next GetContent launch with a content Uri (FileProvider) over a fresh PNG. The
     * resolver reads the file through Robolectric's stream registry: opening the provider's file
     * descriptor needs java.io opened to Robolectric, which the surefire run does not do.
     */
    private fun pickImage(name: String, rgb: Int) {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The file goes under cacheDir/shared_images, creating the folder if needed, so the path
        // matches the content Uri below.
        val file = File(context.cacheDir, "shared_images/$name").apply { parentFile!!.mkdirs() }
        // Writes a 40×30 PNG filled with the single colour [rgb], so each test's picked image has
        // distinct content.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 40) for (y in 0 until 30) setRGB(x, y, rgb) }, "png", file)
        // As FileProvider names it (its path cache outlives a test's data folder, so not asked here).
        val uri = Uri.parse("content://com.mirevex.gallery.fileprovider/shared_images/$name")
        // `runOnIdle` lets the GetContent launch from the earlier tap be recorded before it is
        // read.
        compose.runOnIdle {
            // The resolver will return a fresh stream of the PNG whenever the app opens this Uri.
            shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
            val shadow = shadowOf(compose.activity)
            // This is the launch the preceding "Add image" tap made; the assertion fails if some
            // other activity was started for a result.
            val request = shadow.nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            // Delivers RESULT_OK with the Uri as data, as if the user had picked the file.
            shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    /**
     * Returns the first row whose title equals [title], or null; job20 polls it until it becomes
     * null.
     */
    private fun artwork(title: String): JsonObject? =
        standIn.server.rows("artworks").firstOrNull { it["title"]?.jsonPrimitive?.content == title }

    /**
     * Opens the URL, reads the status code and disconnects. Tests expect 200 for a stored image
     * and 404 once it has been removed.
     */
    private fun httpStatus(url: String) = (URL(url).openConnection() as HttpURLConnection).run { connect(); responseCode.also { disconnect() } }

    /**
     * Inserts a sale for a fixed seeded artwork with total = amount + shipping − discount; for
     * example, 1100 + 800 − 110 gives 1790.
     */
    private fun sale(amount: Double, shipping: Double, status: String, discount: Double = 0.0) = standIn.server.insert(
        "sales",
        JsonObject(
            mapOf(
                "artwork_id" to JsonPrimitive("a1000000-0000-4000-8000-000000000003"),
                "amount" to JsonPrimitive(amount), "shipping_cost" to JsonPrimitive(shipping),
                "discount_amount" to JsonPrimitive(discount),
                "total_amount" to JsonPrimitive(amount + shipping - discount), "status" to JsonPrimitive(status),
                "customer_name" to JsonPrimitive("Chen Mei"), "customer_email" to JsonPrimitive("mei@example.com"),
            )
        ),
    )

    @Test
    fun job15_adminLoginRefusesAWrongPasswordOpensTheDashboardAndLogsOut() {
        // A wrong password must show the error and leave the dashboard unreached.
        openAdminLogin()
        logIn("not-the-password")
        waitFor(hasText("Invalid username or password"))
        assertTrue(gone("Dashboard"))

        // The same form is reused: `logIn` replaces both fields, so the correct password is not
        // appended to the wrong one.
        logIn("gallery-admin-2026")
        waitFor(hasText("Dashboard"))
        waitFor(hasText("Revenue"))

        // Logging out must land back on the gallery with no dashboard left on screen.
        compose.onNodeWithContentDescription("Log out").performClick()
        waitFor(hasText("Morning on Hehuan Mountain"))
        assertTrue(gone("Dashboard"))
    }

    /**
     * Native graphics and a 360dp-wide screen make text layout real, so the one-line check on
     * "Dashboard" measures actual wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    @Config(qualifiers = "w360dp-h800dp")
    fun job16_dashboardShowsRevenueCountsAndTheNewSalesBadge() {
        // Worked revenue: the completed sales give 1800 + 0 − 0 = 1800 and 1100 + 800 − 110 =
        // 1790, so 3590 in total. The pending 900 is left out.
        sale(1800.0, 0.0, "completed")
        sale(1100.0, 800.0, "completed", discount = 110.0)
        sale(900.0, 0.0, "pending")
        openDashboard()
        // Revenue = completed amounts plus their shipping less their discounts; two completed, one pending.
        waitFor(hasText("NT$3,590"))
        // At this narrow width the title must not wrap.
        assertEquals(1, compose.onNodeWithText("Dashboard").textLayout().lineCount)
        compose.onNodeWithText("Total sales: 2").assertExists()
        compose.onNodeWithText("Pending: 1").assertExists()
        // All three sales are new until the sales screen has been opened.
        compose.onNodeWithText("3").assertExists()

        // Opening the sales screen and coming back marks all sales as seen.
        compose.onNodeWithContentDescription("Sales").performClick()
        waitFor(hasText("Manage sales"))
        compose.onNodeWithContentDescription("Back").performClick()
        waitFor(hasText("Dashboard"))
        // The badge clears asynchronously, so this polls; it relies on `gone` matching whole texts
        // only.
        compose.waitUntil(10_000) { gone("3") }
        // Clearing the badge must not change the revenue.
        compose.onNodeWithText("NT$3,590").assertExists()

        // At the list's end the add button leaves the last row clear.
        val list = compose.onNode(vScroll).apply { repeat(3) { performTouchInput { swipeUp() } } }
        // Takes the lowest bottom edge among the list's children, in root coordinates, after three
        // swipes have reached the end.
        val listEnd = list.fetchSemanticsNode().children.maxOf { it.boundsInRoot.bottom }
        // The end of the list must sit at or above the top of the floating add button.
        assertTrue(listEnd <= compose.onNodeWithContentDescription("Add artwork").fetchSemanticsNode().boundsInRoot.top)
    }

    @Test
    fun job17_movingAnArtworkUpReordersTheStandInsDisplayOrder() {
        openDashboard()
        // Clicks through the semantics action so the floating add button cannot intercept a touch.
        rowButton("Keelung Harbour at Dusk", "Move up").performSemanticsAction(SemanticsActions.OnClick)
        // `display_order` is compared as text, so "0" and "1" are the positions after the swap.
        compose.waitUntil(10_000) {
            artwork("Keelung Harbour at Dusk")?.get("display_order")?.jsonPrimitive?.content == "0" &&
                artwork("Morning on Hehuan Mountain")?.get("display_order")?.jsonPrimitive?.content == "1"
        }
        // Sorts every row by numeric `display_order`; the `!!` makes a row without that field or a
        // title fail the test.
        val orders = standIn.server.rows("artworks").sortedBy { it["display_order"]!!.jsonPrimitive.content.toInt() }
            .map { it["title"]!!.jsonPrimitive.content }
        // Only the first two artworks swap; the other four keep their order.
        assertEquals(
            listOf("Keelung Harbour at Dusk", "Morning on Hehuan Mountain", "Longshan Temple Gate",
                "Afternoon in a Dadaocheng Tea House", "Raohe Night Market Snacks", "Rice Terraces Study"),
            orders,
        )
    }

    @Test
    fun job18_addArtworkValidatesUploadsSavesNotifiesAndBroadcasts() {
        // Seeds two confirmed subscribers, one English and one Chinese, so the count and the
        // outbox must both come to 2.
        for ((email, lang) in listOf("ann@example.com" to "en", "bo@example.com" to "zh")) {
            standIn.server.insert("newsletter_subscribers", JsonObject(mapOf(
                "email" to JsonPrimitive(email), "language" to JsonPrimitive(lang), "confirmed" to JsonPrimitive(true))))
        }
        openDashboard()
        compose.onNodeWithContentDescription("Add artwork").performClick()
        waitFor(hasText("Save"))
        // Saving an empty form must show all three validation errors at once.
        tap("Save")
        waitFor(hasText("Please select an image"))
        compose.onNodeWithText("Title is required").assertExists()
        compose.onNodeWithText("Please enter a valid price").assertExists()

        // The tap launches GetContent, and `pickImage` answers it with a PNG.
        tap("Add image")
        pickImage("new-artwork.png", 0x3366AA)
        compose.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Tamsui River Evening")
        compose.onNode(hasSetTextAction() and hasText("Price")).performTextInput("1500")
        tap("Save")

        // This message appears only after the save succeeded; it counts the two confirmed
        // subscribers.
        waitFor(hasText("2 subscribers will be notified"))
        val created = artwork("Tamsui River Evening")!!
        val id = created["id"]!!.jsonPrimitive.content
        assertEquals(1500.0, created["price"]!!.jsonPrimitive.content.toDouble(), 0.0)
        // The uploaded image URL stored in the row must be served.
        assertEquals(200, httpStatus(created["image_url"]!!.jsonPrimitive.content))
        assertTrue(standIn.server.rows("notifications").any { it["artwork_id"]?.jsonPrimitive?.content == id })
        val manager = ApplicationProvider.getApplicationContext<Context>().getSystemService(NotificationManager::class.java)
        // Polls because the system notification can be posted after the save; the text must match
        // exactly, quotes included.
        compose.waitUntil(10_000) {
            shadowOf(manager).allNotifications.any {
                it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() == "\"Tamsui River Evening\" is now available in the gallery."
            }
        }

        // Sending must mail each subscriber once and record one newsletter send per subscriber for
        // this artwork.
        compose.onNode(hasText("Notify subscribers") and hasClickAction()).performClick()
        waitFor(hasText("Sent to 2 subscribers"))
        assertEquals(setOf("ann@example.com", "bo@example.com"), standIn.server.outbox.map { it.to }.toSet())
        assertEquals(2, standIn.server.rows("newsletter_sends").count { it["artwork_id"]?.jsonPrimitive?.content == id })

        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        waitFor(hasText("Dashboard"))
        compose.onNodeWithContentDescription("Log out").performClick()
        // After logout the public gallery must list the new artwork.
        waitFor(hasText("Tamsui River Evening"))
    }

    @Test
    fun job19_editArtworkChangesTitlePriceAndReplacesTheImage() {
        // Keeps the old URL so it can be checked for removal after the image is replaced.
        val oldImage = artwork("Rice Terraces Study")!!["image_url"]!!.jsonPrimitive.content
        openDashboard()
        rowButton("Rice Terraces Study", "Edit").performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasText("Edit artwork"))
        // Waits until the form is filled with the stored title before replacing it.
        waitFor(hasSetTextAction() and hasText("Rice Terraces Study"))
        compose.onNode(hasSetTextAction() and hasText("Rice Terraces Study")).performTextReplacement("Rice Terraces at Dawn")
        compose.onNodeWithContentDescription("Add image").performClick()
        pickImage("replacement.png", 0xAA6633)
        // Picks the B5 size option. The test then expects a price of 1800 in the row.
        tap("B5 — 190 × 260 mm")
        tap("Save")

        waitFor(hasText("Dashboard"))
        val row = standIn.server.rows("artworks").single { it["id"]!!.jsonPrimitive.content == "a1000000-0000-4000-8000-000000000006" }
        assertEquals("Rice Terraces at Dawn", row["title"]!!.jsonPrimitive.content)
        assertEquals(1800.0, row["price"]!!.jsonPrimitive.content.toDouble(), 0.0)
        val newImage = row["image_url"]!!.jsonPrimitive.content
        // The replacement gets a new URL; the new one must be served and the old one must answer
        // 404.
        assertNotEquals(oldImage, newImage)
        assertEquals(200, httpStatus(newImage))
        assertEquals(404, httpStatus(oldImage))
        // Fails if the renamed artwork is not in the dashboard list.
        compose.onNode(vScroll).performScrollToNode(hasText("Rice Terraces at Dawn"))
    }

    @Test
    fun job20_deleteArtworkAfterConfirmingRemovesItFromTheStandInAndTheGallery() {
        val title = "Afternoon in a Dadaocheng Tea House"
        val image = artwork(title)!!["image_url"]!!.jsonPrimitive.content
        openDashboard()
        rowButton(title, "Edit").performSemanticsAction(SemanticsActions.OnClick)
        waitFor(hasSetTextAction() and hasText(title))
        // The first tap only opens the confirmation; nothing is deleted until "Delete" is clicked.
        tap("Delete artwork")
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()

        waitFor(hasText("Dashboard"))
        // Deletion reaches the server asynchronously, so this polls until the row is gone.
        compose.waitUntil(10_000) { artwork(title) == null }
        // Six rows are seeded (the list in job17), so five remain.
        assertEquals(5, standIn.server.rows("artworks").size)
        assertEquals(404, httpStatus(image))

        compose.onNodeWithContentDescription("Log out").performClick()
        waitFor(hasText("Morning on Hehuan Mountain"))
        // Searching the public gallery for the deleted title must find nothing.
        compose.onNode(hasSetTextAction()).performTextInput("Dadaocheng")
        // Lets the search settle, since `gone` checks the screen only once.
        compose.waitForIdle()
        assertTrue(gone(title))
        // A second search for a title that still exists shows the search still works.
        compose.onNode(hasSetTextAction()).performTextReplacement("Keelung")
        waitFor(hasText("Keelung Harbour at Dusk"))
    }
}
