/*
 * Drives the cart and the checkout through MainActivity against standIn.server, checking both the
 * screen and the rows the app writes to cart_items, sales and customers, plus the server's outbox.
 * Pieces reach the cart through addFromDetail, which opens a detail from the gallery, adds the
 * piece and goes back. cartRows reads the cart table as a set of artwork ids. Form fields are
 * found by their label with field(). Lookups that wait out a debounce need passDebounce to move
 * the main looper's clock. waitFor prints the screen texts and the content of every text field
 * when a wait fails.
 */
package com.mirevex.gallery.jobs

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.screenTexts
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Jobs 6 and 7 of issue 9: the cart and the checkout, from MainActivity against the stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CartCheckoutJobsTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * standIn wraps the compose rule, so its server runs before the activity launches and after it
     * closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun addsTwoPiecesShowsTheBadgeAndListRemovesOneAndASoldPieceBlocksCheckout() {
        addFromDetail("Morning on Hehuan Mountain")
        addFromDetail("Keelung Harbour at Dusk")
        // The cart icon's node merges the item count, here 2, with its description.
        waitFor(hasContentDescription("Cart") and hasText("2"))
        compose.waitUntil(10_000) { cartRows() == setOf(HEHUAN, KEELUNG) }

        compose.onNode(hasContentDescription("Cart")).performClick()
        waitFor(hasText("Keelung Harbour at Dusk"))
        waitFor(hasText("Morning on Hehuan Mountain"))
        // The total is 1,800 + 1,100 = 2,900.
        compose.onNode(hasText("NT$2,900")).assertExists()
        compose.onNode(hasText("Checkout") and hasClickAction()).assertIsEnabled()
        // Remove is matched inside the Keelung row so the other row's button is not hit.
        compose.onNode(hasText("Remove") and hasAnyAncestor(hasText("Keelung Harbour at Dusk"))).performClick()
        waitUntilGone(hasText("Keelung Harbour at Dusk"))
        // The remaining total, 1,800, must appear on a node without the Hehuan title, that is,
        // apart from the item row's own price.
        compose.onNode(hasText("NT$1,800") and hasText("Morning on Hehuan Mountain").not()).assertExists()
        compose.waitUntil(10_000) { cartRows() == setOf(HEHUAN) }

        // Sold meanwhile at the server: coming back to the cart shows it and checkout stays shut.
        standIn.server.update("artworks", HEHUAN, buildJsonObject { put("status", "sold") })
        // Going back to the gallery and reopening the cart makes the cart reload the piece's
        // status from the server.
        back()
        waitFor(hasContentDescription("Cart") and hasText("1"))
        compose.onNode(hasContentDescription("Cart")).performClick()
        waitFor(hasText("Some items are no longer available"))
        compose.onNode(hasText("Sold · No longer available")).assertExists()
        compose.onNode(hasText("Checkout") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun checksOutTwoPiecesWithATaiwanAddressAndACouponAndTheStandInHoldsTheOrder() {
        addFromDetail("Morning on Hehuan Mountain")
        openDetail("Keelung Harbour at Dusk")
        // Buy may lie below the fold, so it is scrolled into view before the click.
        compose.onNode(hasText("Buy")).performScrollTo().performClick()
        // Buy puts the piece in the cart and opens the cart, whose button leads on to the checkout.
        waitFor(hasText("Checkout") and hasClickAction())
        compose.onNode(hasText("Checkout") and hasClickAction()).performClick()
        waitFor(hasText("Your details"))
        compose.onNode(hasText("Morning on Hehuan Mountain")).assertExists()

        // An incomplete email with an empty name makes Review order show both validation errors
        // below.
        field("Email").performTextInput("ana@example")
        reviewOrder()
        waitFor(hasText("Name is required"))
        waitFor(hasText("Invalid email format"))
        // Typed in lower case; the stored customer name checked later comes back capitalised.
        field("Name").performTextInput("ana lin")
        field("Email").performTextReplacement("ana.lin@example.com")
        // The field shows Taiwan's mobile prefix before the digits and its placeholder.
        field("Phone (WhatsApp)").performClick()
        // The field's merged texts must hold the label, the prefix 9 and the placeholder at once.
        waitFor(hasSetTextAction() and hasText("Phone (WhatsApp)") and hasText("9") and hasText("XX XXX XXX"))
        field("Phone (WhatsApp)").performTextInput("58246173")
        // Opens the country picker and chooses the Taiwan option by its full label.
        compose.onNode(hasText("Country")).performScrollTo().performClick()
        compose.onNode(hasText("\uD83C\uDDF9\uD83C\uDDFC Taiwan")).performClick()
        // A postcode cut short while its lookup waits out the debounce fills nothing.
        field("Postal code").performTextInput("106")
        field("Postal code").performTextReplacement("10")
        passDebounce()
        // runCatching turns the wait's timeout into a failure, so this asserts that no Auto-filled
        // mark appears within 3 s.
        assertTrue(runCatching { compose.waitUntilAtLeastOneExists(hasText("Auto-filled"), 3_000) }.isFailure)
        field("Postal code").performTextReplacement("106")
        passDebounce()
        // A full three-digit code fills City and State from the lookup, and City is marked
        // Auto-filled.
        waitFor(hasSetTextAction() and hasText("City") and hasText("大安區") and hasText("Auto-filled"))
        waitFor(hasSetTextAction() and hasText("State / County (optional)") and hasText("臺北市"))
        field("Address").performTextInput("Zhongxiao")
        // The address suggestions come only after the debounce, so the clock is moved before
        // waiting for them.
        passDebounce()
        waitFor(hasText("106臺灣臺北市大安區忠孝東路四段"))
        // Picking the suggestion fills the Address field with the street part only.
        compose.onNode(hasText("106臺灣臺北市大安區忠孝東路四段")).performClick()
        waitFor(hasSetTextAction() and hasText("Address") and hasText("忠孝東路四段"))

        // An unknown code must be refused before the valid one is tried.
        couponField().performTextInput("SUMMER2025")
        compose.onNode(hasText("Apply")).performScrollTo().performClick()
        waitFor(hasText("Coupon not found"))
        couponField().performTextReplacement("WELCOME10")
        compose.onNode(hasText("Apply")).performClick()
        waitFor(hasText("Discount applied: WELCOME10"))
        // A 10 % coupon on 2,900 gives a discount of 290 and a total of 2,610.
        waitFor(hasText("-NT$290"))
        compose.onNode(hasText("NT$2,610")).assertExists()

        reviewOrder()
        waitFor(hasText("Confirm and pay"))
        // The review shows the phone with the country code and grouped digits, and the address
        // joined with commas.
        compose.onNode(hasText("+886 958 246 173")).assertExists()
        compose.onNode(hasText("忠孝東路四段, 大安區, 臺北市, 106, Taiwan")).assertExists()
        compose.onNode(hasText("NT$2,610")).assertExists()
        compose.onNode(hasText("Confirm and pay")).performScrollTo().performClick()
        // Payment pending appears once the order rows are written, so the server checks below can
        // run straight after.
        waitFor(hasText("Payment pending"), 20_000)

        // One sales row per piece; both must share a single order_id, which .single() enforces.
        val sales = standIn.server.rows("sales")
        assertEquals(setOf(HEHUAN, KEELUNG), sales.map { it.str("artwork_id") }.toSet())
        val orderId = sales.map { it.str("order_id") }.distinct().single()
        assertTrue(sales.all { it.str("status") == "pending" && it.str("customer_email") == "ana.lin@example.com" })
        assertTrue(sales.all { it.str("customer_phone") == "+886 958 246 173" })
        // The discount is spread over the rows, so only their sum is compared with 290.
        assertEquals(290.0, sales.sumOf { it.str("discount_amount").toDouble() }, 0.001)
        compose.onNode(hasText(orderId)).assertExists()
        val customer = standIn.server.rows("customers").single { it.str("email") == "ana.lin@example.com" }
        assertEquals("Ana Lin", customer.str("name"))
        assertEquals("106", customer.str("postal_code"))
        // The confirmation mail may be sent after the screen updates, so the test waits for a
        // message whose subject carries the order id.
        compose.waitUntil(10_000) {
            standIn.server.outbox.any { it.to == "ana.lin@example.com" && it.subject.contains(orderId) }
        }
        assertTrue(standIn.server.outbox.single { it.to == "ana.lin@example.com" }.body.contains("Total: TWD 2610"))
        // A finished order empties the cart table.
        compose.waitUntil(10_000) { cartRows().isEmpty() }
    }

    private fun openDetail(title: String) {
        waitFor(hasText(title), 30_000)
        // The card may lie below the composed part of the lazy list, so it is scrolled to first.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(title))
        compose.onNode(hasText(title) and hasClickAction()).performClick()
        // Add to cart shows only on a detail screen, so it marks the detail as loaded.
        waitFor(hasText("Add to cart"))
    }

    private fun addFromDetail(title: String) {
        openDetail(title)
        compose.onNode(hasText("Add to cart")).performScrollTo().performClick()
        // Remove from cart replaces the add button once the piece is in the cart.
        waitFor(hasText("Remove from cart"))
        back()
    }

    /**
     * Matches the text field whose merged texts include the label, scrolled into view before use.
     */
    private fun field(label: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    /**
     * Matched by its placeholder while empty or by the first code once typed, so the same helper
     * works before and after input.
     */
    private fun couponField() =
        compose.onNode(hasSetTextAction() and (hasText("Enter coupon code") or hasText("SUMMER2025"))).performScrollTo()

    private fun reviewOrder() = compose.onNode(hasText("Review order") and hasClickAction()).performScrollTo().performClick()

    /** The form's lookups wait out a debounce on the main looper, whose clock Robolectric holds still. */
    private fun passDebounce() = ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)

    /**
     * Back goes through the activity's dispatcher, closing the current screen.
     */
    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /**
     * A set, so duplicate rows for one piece collapse and the order of rows is ignored.
     */
    private fun cartRows() = standIn.server.rows("cart_items").map { it.str("artwork_id") }.toSet()

    /**
     * Returns an empty string when the key is missing or JSON null, so comparisons never hit null.
     */
    private fun kotlinx.serialization.json.JsonObject.str(key: String) = get(key)?.jsonPrimitive?.content.orEmpty()

    private fun waitFor(matcher: SemanticsMatcher, timeout: Long = 10_000) {
        try {
            compose.waitUntilAtLeastOneExists(matcher, timeout)
        } catch (e: Throwable) {
            println("Screen shows:\n" + compose.screenTexts().joinToString("\n") { "  $it" })
            // Also prints each text field's current content, which screenTexts may not show.
            compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().forEach {
                println("  field: " + it.config.getOrNull(SemanticsProperties.EditableText))
            }
            throw e
        }
    }

    private fun waitUntilGone(matcher: SemanticsMatcher) = compose.waitUntilDoesNotExist(matcher, 10_000)

    private companion object {
        // Ids of the seeded artwork rows, compared with artwork_id in cart and sales rows.
        const val HEHUAN = "a1000000-0000-4000-8000-000000000001"
        const val KEELUNG = "a1000000-0000-4000-8000-000000000002"
    }
}
