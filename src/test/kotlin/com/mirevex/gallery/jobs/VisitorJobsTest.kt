/*
 * Drives MainActivity through the visitor screens besides browsing and buying: my orders with a
 * mailed code, refund requests, the newsletter, About, Contact, the language switch, muting and
 * sharing. Tests check the server's rows and outbox, the activities the app starts as seen by
 * Robolectric's shadow application, the DataStore file named settings and the system's per-app
 * locales. eventually polls a condition while letting Compose and the main looper run, because the
 * app's writes happen in coroutines. systemAppliesLocale plays the part of the system after a
 * locale change.
 */
package com.mirevex.gallery.jobs

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesSerializer
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.test.core.app.ApplicationProvider
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.screenTexts
import com.mirevex.gallery.textLayout
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import okio.buffer
import okio.source
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs 8-14: what a visitor does besides browsing and buying, from MainActivity against the stand-in. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class VisitorJobsTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * standIn is the outer rule, so the server is up before the activity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun myOrdersOpenWithTheMailedCodeGroupedByOrderAndTakeARefundRequest() {
        val email = "mei.chen@example.com"
        // order creates an order on the server and returns its id, which is matched against
        // order_id in sales rows.
        val paidOrder = standIn.order("Mei Chen", email, HEHUAN, KEELUNG, coupon = "WELCOME10")
        standIn.order("Mei Chen", email, TERRACES)
        // Only the first order is marked completed; the second stays pending.
        standIn.server.rows("sales").filter { it.str("order_id") == paidOrder }
            .forEach { standIn.server.update("sales", it.str("id")!!, JsonObject(mapOf("status" to JsonPrimitive("completed")))) }
        galleryShown()

        compose.onNodeWithContentDescription("My orders").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Send code"), 10_000)
        // Leading and trailing spaces and mixed case must not stop the mail reaching the
        // lower-case address checked next.
        compose.onNode(hasSetTextAction()).performTextInput(" Mei.Chen@example.com ")
        compose.onNodeWithText("Send code").performClick()
        eventually { standIn.server.outbox.any { it.to == email } }
        // The six-digit code is read from the latest mail to that address; !! fails the test if
        // none matches.
        val code = Regex("Your code is (\\d{6})").find(standIn.server.outbox.last { it.to == email }.body)!!.groupValues[1]
        compose.waitUntilAtLeastOneExists(hasText("Verify"), 10_000)
        // The wrong code is 000000, or 111111 when the real code is 000000, so it always differs
        // from the real one.
        compose.onNode(hasSetTextAction()).performTextInput(if (code == "000000") "111111" else "000000")
        compose.onNodeWithText("Verify").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Invalid code. Try again."), 20_000)
        compose.onNode(hasSetTextAction()).performTextReplacement(code)
        compose.onNodeWithText("Verify").performClick()

        // Newest order first, each order one card with its pieces and its total less the coupon's 10 %.
        compose.waitUntilAtLeastOneExists(hasText("Rice Terraces Study"), 20_000)
        compose.onNodeWithText("Payment pending").assertExists()
        compose.waitUntilDoesNotExist(hasText("We sent a 6-digit code", substring = true), 20_000)
        // Scrolls the orders list until the refund button is composed, so screenTexts below can
        // see it.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("Request refund"))
        val texts = compose.screenTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Morning on Hehuan Mountain", "Keelung Harbour at Dusk", "NT$2,610", "Preparing")))
        // Only the completed order offers a refund, so exactly one button shows.
        assertEquals(texts.toString(), 1, texts.count { it == "Request refund" })

        compose.onNodeWithText("Request refund").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("The frame arrived cracked")
        compose.onNodeWithText("Submit").performClick()
        // The refund must mark every sales row of that order.
        eventually {
            standIn.server.rows("sales").filter { it.str("order_id") == paidOrder }.all { it.str("refund_requested") == "true" }
        }
        compose.waitUntilAtLeastOneExists(hasText("Refund requested"), 20_000)
        val paidRows = standIn.server.rows("sales").filter { it.str("order_id") == paidOrder }
        assertTrue(paidRows.all { it.str("refund_request_reason") == "The frame arrived cracked" })
        // The pending order's rows must stay untouched.
        assertTrue(standIn.server.rows("sales").filter { it.str("order_id") != paidOrder }.none { it.str("refund_requested") == "true" })
    }

    @Test
    fun newsletterRefusesABadAddressThenTakesAGoodOnePendingConfirmation() {
        galleryShown()
        openAbout()
        compose.onNodeWithText("Subscribe").performScrollTo()
        // An address without a dot in its domain is refused and no subscriber row is written.
        compose.onNode(hasSetTextAction()).performTextInput("reader@localhost")
        compose.onNodeWithText("Subscribe").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Please enter a valid email address."), 20_000)
        assertTrue(standIn.server.rows("newsletter_subscribers").isEmpty())

        compose.onNode(hasSetTextAction()).performTextReplacement("Reader@Example.com")
        compose.onNodeWithText("Subscribe").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Check your inbox to confirm your subscription."), 20_000)
        val row = standIn.server.rows("newsletter_subscribers").single()
        // The address is stored in lower case and stays unconfirmed until the mailed link is used.
        assertEquals("reader@example.com", row.str("email"))
        assertEquals("false", row.str("confirmed"))
        assertTrue(standIn.server.outbox.any { it.to == "reader@example.com" && "confirm" in it.body })
        // After success the field no longer holds the typed address.
        assertFalse(compose.screenTexts().contains("Reader@Example.com"))
    }

    @Test
    fun aboutShowsTheArtistFromTheStandInAndTenQuickTapsOpenTheAdminLogin() {
        val profile = standIn.server.rows("artist_profile").single()
        // Renaming the profile row proves the About screen reads the name from the server.
        standIn.server.update("artist_profile", profile.str("id")!!, JsonObject(mapOf("name" to JsonPrimitive("Lin Wen Studio"))))
        galleryShown()
        compose.onNodeWithText("About").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Lin Wen Studio"), 20_000)
        compose.onNodeWithText(profile.str("bio")!!).assertExists()

        compose.onNodeWithContentDescription("Instagram").performScrollTo().performClick()
        // Each social button starts a VIEW intent whose data equals the profile's URL.
        assertEquals(profile.str("instagram_url"), nextView()?.toString())
        compose.onNodeWithContentDescription("Facebook").performScrollTo().performClick()
        assertEquals(profile.str("facebook_url"), nextView()?.toString())

        compose.onNodeWithContentDescription("Studio Logo").performScrollTo()
        // Ten taps in a row on the logo open the admin login.
        repeat(10) { compose.onNodeWithContentDescription("Studio Logo").performClick() }
        compose.waitUntilAtLeastOneExists(hasText("Admin login"), 10_000)
    }

    @Test
    fun contactOffersTheProfilesWaysToReachTheArtist() {
        galleryShown()
        compose.onNodeWithText("Contact").performClick()
        compose.waitUntilAtLeastOneExists(hasText("WhatsApp"), 20_000)
        compose.onNodeWithText("Lin Wen").assertExists()
        // Clicks each contact way in turn and collects the URI of the VIEW intent it starts, in
        // the same order.
        val opened = listOf("WhatsApp", "Email", "Instagram", "Facebook").map {
            compose.onNodeWithText(it).performClick()
            nextView()?.toString()
        }
        assertEquals(
            listOf("https://wa.me/886912345678", "mailto:studio@example.com", "https://instagram.com/example.studio", "https://facebook.com/example.studio"),
            opened,
        )
    }

    @Test
    fun chineseShowsTheChineseProfileAndSystemDefaultReturnsToEnglish() {
        galleryShown()
        openAbout()
        compose.onNodeWithText("中文").performScrollTo().performClick()
        // The app's locales are set through the system, and the choice is stored in preferences as
        // well.
        eventually { appLocales() == "zh-TW" }
        assertEquals("zh-TW", storedPreferences()[stringPreferencesKey("app_locale")])
        // Robolectric does not restart the activity on a locale change by itself, so the test
        // applies the new configuration and recreates it.
        systemAppliesLocale("zh-rTW")
        compose.waitUntilAtLeastOneExists(hasText("林雯"), 30_000)
        compose.onNodeWithText("台北水彩畫家", substring = true).assertExists()

        compose.onNodeWithText("System default").performScrollTo().performClick()
        // System default clears the app's locales, so the tags are empty, and stores the value
        // system.
        eventually { appLocales() == "" }
        assertEquals("system", storedPreferences()[stringPreferencesKey("app_locale")])
        systemAppliesLocale("en-rUS")
        compose.waitUntilAtLeastOneExists(hasText("Lin Wen"), 30_000)
        compose.onNodeWithText("Watercolour painter from Taipei", substring = true).assertExists()
    }

    @Test
    fun muteAndUnmuteKeepTheChoiceInThePreferences() {
        galleryShown()
        // The mute choice must reach the DataStore file, not only the button's state.
        val muted = booleanPreferencesKey("music_muted")
        compose.onNodeWithContentDescription("Mute music").performClick()
        eventually { storedPreferences()[muted] == true }
        compose.onNodeWithContentDescription("Unmute music").performClick()
        eventually { storedPreferences()[muted] == false }
        // After unmuting the button offers Mute again.
        compose.onNodeWithContentDescription("Mute music").assertExists()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    @Config(qualifiers = "w360dp-h800dp")
    fun shareHandsTheCaptionAndTheImageFileToTheShareSheet() {
        // Native graphics and a 360 dp width make text layout measure the labels as drawn.
        galleryShown()
        compose.onNodeWithText("Keelung Harbour at Dusk").performClick()
        compose.waitUntilAtLeastOneExists(hasContentDescription("Share"), 20_000)
        // At 360 dp each of the share row's labels still stands on one line.
        compose.waitUntilAtLeastOneExists(hasText("Copy caption"), 20_000)
        listOf("Share to Instagram", "Share to Facebook", "Copy caption").forEach {
            // Each label must fit on one line at this width.
            assertEquals(it, 1, compose.onNodeWithText(it).performScrollTo().textLayout().lineCount)
        }
        compose.onNodeWithContentDescription("Share").performClick()
        // The share button starts a chooser that wraps a SEND intent.
        eventually { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val caption = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The caption holds the title and the artist's WhatsApp link.
        assertTrue(caption, "Keelung Harbour at Dusk" in caption && "https://wa.me/886912345678" in caption)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The image goes out as a content URI from the app's FileProvider, named after the artwork
        // id.
        assertEquals("content://com.mirevex.gallery.fileprovider/shared_images/artwork_share_$KEELUNG.jpg", stream.toString())
        // The shared file must exist in the cache with some bytes.
        assertTrue(File(app.cacheDir, "shared_images/artwork_share_$KEELUNG.jpg").length() > 0)
        // The receiving app needs read permission on the URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    // ---- helpers ----

    /** Waits for [condition], letting the main looper run between checks (waitUntil alone does not). */
    private fun eventually(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        // The wall-clock deadline ends the wait; check throws IllegalStateException once it is
        // passed while the condition is still false.
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Condition not met within $timeoutMillis ms" }
            // A short sleep, then waitForIdle, lets Compose and the main looper run the app's work
            // before the next check.
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    /**
     * Used as the start of each test, with a long timeout for the first load.
     */
    private fun galleryShown() = compose.waitUntilAtLeastOneExists(hasText("Morning on Hehuan Mountain"), 30_000)

    private fun openAbout() {
        compose.onNodeWithText("About").performClick()
        compose.waitUntilAtLeastOneExists(hasText("Lin Wen"), 20_000)
    }

    /** The data of the next ACTION_VIEW the app started. */
    private fun nextView(): Uri? = shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW }?.data

    /** The app's own locales as the system holds them (what AppCompatDelegate.setApplicationLocales hands on). */
    private fun appLocales(): String = app.getSystemService(android.app.LocaleManager::class.java)!!.applicationLocales.toLanguageTags()

    /** What the app's DataStore file holds now. */
    private fun storedPreferences(): Preferences = runBlocking {
        // Reads the file directly and returns empty preferences when nothing has been written yet.
        val file = app.preferencesDataStoreFile("settings")
        if (!file.exists()) PreferencesSerializer.defaultValue
        else file.source().buffer().use { PreferencesSerializer.readFrom(it) }
    }

    /** What the system does when the app's locales change: a new configuration, the activity recreated. */
    private fun systemAppliesLocale(qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        compose.activityRule.scenario.recreate()
    }

    /**
     * Returns null when the key is missing or holds an array or object, hence the !! at call sites
     * that need a value.
     */
    private fun JsonObject.str(key: String) = (this[key] as? JsonPrimitive)?.content

    private companion object {
        /**
         * Ids of seeded artwork rows used to build orders.
         */
        const val HEHUAN = "a1000000-0000-4000-8000-000000000001"
        const val KEELUNG = "a1000000-0000-4000-8000-000000000002"
        const val TERRACES = "a1000000-0000-4000-8000-000000000006"
    }
}
