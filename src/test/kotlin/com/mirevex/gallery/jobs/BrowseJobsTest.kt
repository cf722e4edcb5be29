/*
 * Drives MainActivity under Robolectric against the server held by StandInRule, through browsing
 * the seeded artworks, filtering them, opening a detail, favouriting and the favourites list. Each
 * test first seeds or changes rows through standIn.server, then waits for the screen with waitFor
 * and reads back the user_favorites rows with favouriteRows. Gallery cards are matched by card().
 * Hearts are matched by heart(), which scrolls the lazy list first because only visible items are
 * composed. assertShown compares the titles on screen with SEEDED. until idles the main looper so
 * the app's coroutines can finish their server writes before a check passes.
 */
package com.mirevex.gallery.jobs

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.mirevex.gallery.MainActivity
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.screenTexts
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 1-5 of issue 9: browse, filter, detail, favourite, favourites list, from MainActivity. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class BrowseJobsTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * standIn is the outer rule, so it is set up before the compose rule launches the activity and
     * torn down after it closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun browsesTheSeededArtworksAndTheCachedListWhenTheServerIsDown() {
        // Favourites from two other device ids give the Hehuan card a count of 2, which the card
        // exposes as the content description "2 likes".
        standIn.server.insert("user_favorites", buildJsonObject { put("device_id", "visitor-a"); put("artwork_id", HEHUAN) })
        standIn.server.insert("user_favorites", buildJsonObject { put("device_id", "visitor-b"); put("artwork_id", HEHUAN) })
        // The longer timeout covers the first load of the list after launch.
        waitFor(hasText("Morning on Hehuan Mountain"), 30_000)
        waitFor(card("Morning on Hehuan Mountain") and hasText("NT$1,800") and hasContentDescription("2 likes"))
        waitFor(card("Keelung Harbour at Dusk") and hasText("NT$1,100") and hasContentDescription("0 likes"))
        // A card that is not sold must carry no Sold badge, while the Longshan card checked below
        // must carry one.
        compose.onNode(card("Morning on Hehuan Mountain") and hasText("Sold")).assertDoesNotExist()
        // The lazy list composes only rows near the viewport, so it is scrolled to the lower card
        // before that card is asserted.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Longshan Temple Gate"))
        compose.onNode(card("Longshan Temple Gate") and hasText("NT$2,400") and hasText("Sold")).assertExists()

        // A second launch with the server down shows the list that the first one cached.
        standIn.server.stop()
        // The rule's scenario is closed first so the second launch starts a fresh activity, and
        // the use block closes that activity again.
        compose.activityRule.scenario.close()
        // The server was stopped above, so the titles and prices can only come from the list
        // stored by the first launch.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasText("Morning on Hehuan Mountain"), 30_000)
            waitFor(card("Keelung Harbour at Dusk") and hasText("NT$1,100"))
        }
    }

    @Test
    fun filtersByCategoryStatusTechniquePriceAndTextThenClears() {
        waitFor(hasText("Keelung Harbour at Dusk"), 30_000)
        openFilters()
        // isSelectable picks the filter chip rather than any other node with the same text.
        compose.onNode(hasText("Landscape") and isSelectable()).tap()
        assertShown("Morning on Hehuan Mountain")
        // Clear resets every filter, so the full list, including the Keelung card, returns.
        compose.onNode(hasText("Clear")).tap()
        waitFor(hasText("Keelung Harbour at Dusk"))

        openFilters()
        // Sold also appears as a badge on cards, so the chip is matched by being selectable.
        compose.onNode(hasText("Sold") and isSelectable()).tap()
        assertShown("Longshan Temple Gate")
        compose.onNode(hasText("Available") and isSelectable()).tap()
        compose.onNode(hasText("Ink and Watercolor") and isSelectable()).tap()
        // Available combined with this technique leaves no seeded piece, so the empty-list text
        // shows.
        waitFor(hasText("No artworks yet"))
        compose.onNode(hasText("Clear")).tap()

        openFilters()
        // The range slider's two thumbs: the upper one down to 1000 leaves the 900 piece.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[1]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(1000f) }
        // Only one seeded piece stays under the new upper price bound.
        assertShown("Rice Terraces Study")
        compose.onNode(hasText("Clear")).tap()

        waitFor(hasText("Keelung Harbour at Dusk"))
        // The gallery's search box is matched as the only node that takes text input.
        compose.onNode(hasSetTextAction()).performTextInput("harbour")
        assertShown("Keelung Harbour at Dusk")
        openFilters()
        compose.onNode(hasText("Clear")).tap()
        waitFor(hasText("Morning on Hehuan Mountain"))
        waitFor(hasText("Keelung Harbour at Dusk"))
        // Clear also empties the search text, so the typed query is no longer on screen.
        compose.onNode(hasText("harbour")).assertDoesNotExist()
    }

    @Test
    fun showsTheDetailWithImagesFactsAndRelatedWorksAndOpensARelatedOne() {
        // Public storage path on the test server, so the two extra image URLs below resolve
        // against it.
        val base = standIn.server.baseUrl + "/storage/v1/object/public/artwork-images/artworks/"
        // Two extra images plus the main one give the detail's image row three pages, indexes 0 to
        // 2.
        standIn.server.update("artworks", HEHUAN, buildJsonObject {
            put("additional_image_urls", buildJsonArray {
                add(JsonPrimitive(base + "artwork-temple.png"))
                add(JsonPrimitive(base + "artwork-harbour.png"))
            })
        })
        waitFor(hasText("Morning on Hehuan Mountain"), 30_000)
        compose.onNode(card("Morning on Hehuan Mountain")).performClick()
        onDetail("Dimensions: 190 × 260 mm")
        // The detail's price is plain text, while related cards that show prices are clickable, so
        // not(hasClickAction) isolates the detail line.
        compose.onNode(hasText("NT$1,800") and hasClickAction().not()).assertExists()
        compose.onNode(hasText("Technique: Watercolor")).assertExists()
        // The main image and the two extra ones (scrolling past the last one would throw).
        compose.onAllNodes(hasScrollToIndexAction())[0].performScrollToIndex(2)
        compose.onAllNodes(hasContentDescription("Morning on Hehuan Mountain"))[0].assertExists()

        waitFor(hasText("You may also like"))
        compose.onNode(hasText("You may also like")).performScrollTo()
        // The second scrollable-by-index node is the related-works row; the first is the image row
        // scrolled above.
        val related = compose.onAllNodes(hasScrollToIndexAction())[1]
        related.performScrollToNode(hasText("Afternoon in a Dadaocheng Tea House"))
        compose.onNode(hasText("Keelung Harbour at Dusk") and hasClickAction()).assertExists()
        compose.onNode(hasText("Afternoon in a Dadaocheng Tea House") and hasClickAction()).tap()
        // The non-clickable Hehuan title is the old detail heading, so its disappearance shows the
        // related piece replaced the detail.
        compose.waitUntilDoesNotExist(hasText("Morning on Hehuan Mountain") and hasClickAction().not(), 15_000)
        waitFor(hasText("Afternoon in a Dadaocheng Tea House") and hasClickAction().not())
        compose.onNode(hasText("Dimensions: 130 × 190 mm")).assertExists()
        compose.onNode(hasText("NT$1,100") and hasClickAction().not()).assertExists()
    }

    @Test
    fun favouritesFromTheGalleryAndTheDetailAndTheStandInHoldsTheRows() {
        // One like from another device gives "1 likes" before this device adds its own.
        standIn.server.insert("user_favorites", buildJsonObject { put("device_id", "visitor-a"); put("artwork_id", HEHUAN) })
        waitFor(card("Morning on Hehuan Mountain") and hasContentDescription("1 likes"), 30_000)
        heart("Morning on Hehuan Mountain", "Add to favourites").performClick()
        waitFor(card("Morning on Hehuan Mountain") and hasContentDescription("2 likes"))
        waitFor(hasContentDescription("Remove from favourites") and hasAnyAncestor(card("Morning on Hehuan Mountain")))
        // Each favourite row yields one artwork id, so two HEHUAN entries mean both devices' rows
        // are held.
        until { favouriteRows() == listOf(HEHUAN, HEHUAN) }

        compose.onNode(card("Keelung Harbour at Dusk")).performClick()
        onDetail("Dimensions: 130 × 190 mm")
        compose.onNode(hasContentDescription("Add to favourites")).performClick()
        waitFor(hasContentDescription("Remove from favourites"))
        // Waits for a node whose text is exactly "1", the count the detail shows after this
        // device's like.
        waitFor(hasText("1"))
        // Sorted, because the row order on the server is not assumed.
        until { favouriteRows().sorted() == listOf(HEHUAN, HEHUAN, KEELUNG) }

        // Back goes through the activity's back dispatcher, returning from the detail to the
        // gallery.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        // The gallery must show the count and filled heart that were changed on the detail.
        waitFor(card("Keelung Harbour at Dusk") and hasContentDescription("1 likes"))
        waitFor(hasContentDescription("Remove from favourites") and hasAnyAncestor(card("Keelung Harbour at Dusk")))
    }

    @Test
    fun listsTheFavouritedPiecesAndUnfavouritesOne() {
        waitFor(card("Keelung Harbour at Dusk") and hasContentDescription("0 likes"), 30_000)
        // Inserted after the first load, so the Keelung card still shows 0 until a later fetch
        // returns the server's count.
        standIn.server.insert("user_favorites", buildJsonObject { put("device_id", "visitor-b"); put("artwork_id", KEELUNG) })
        heart("Morning on Hehuan Mountain", "Add to favourites").performClick()
        waitFor(hasContentDescription("Remove from favourites") and hasAnyAncestor(card("Morning on Hehuan Mountain")))
        heart("Keelung Harbour at Dusk", "Add to favourites").performClick()
        waitFor(hasContentDescription("Remove from favourites") and hasAnyAncestor(card("Keelung Harbour at Dusk")))
        // The server's count for the second favourite (the other visitor's like too) leaves the first one's count.
        waitFor(card("Keelung Harbour at Dusk") and hasContentDescription("2 likes"))
        // Hehuan's count stays 1, the only like on it being this device's.
        compose.onNode(card("Morning on Hehuan Mountain") and hasContentDescription("1 likes")).assertExists()
        until { favouriteRows().sorted() == listOf(HEHUAN, KEELUNG, KEELUNG) }

        // Switches to the Favourites tab, matched as clickable to avoid other nodes with that
        // text.
        compose.onNode(hasText("Favourites") and hasClickAction()).performClick()
        // The Filter icon belongs only to the gallery, so its disappearance means the favourites
        // list replaced it.
        compose.waitUntilDoesNotExist(hasContentDescription("Filter"), 15_000)
        waitFor(card("Morning on Hehuan Mountain") and hasText("NT$1,800"))
        waitFor(card("Keelung Harbour at Dusk") and hasText("NT$1,100"))
        // A piece that was never favourited must not appear in the favourites list.
        compose.onNode(hasText("Raohe Night Market Snacks")).assertDoesNotExist()

        heart("Keelung Harbour at Dusk", "Remove from favourites").performClick()
        // Unfavouriting removes the piece from the list, so no node with its title may remain.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Keelung Harbour at Dusk")).fetchSemanticsNodes().isEmpty() }
        compose.onNode(card("Morning on Hehuan Mountain")).assertExists()
        // Only this device's Keelung row is deleted; the other device's Keelung row and the Hehuan
        // row remain.
        until { favouriteRows().sorted() == listOf(HEHUAN, KEELUNG) }
    }

    /** A gallery card: the clickable node that merges the title. */
    private fun card(title: String) = hasText(title) and hasClickAction()

    /** The heart on a card, scrolled fully into view (a card cut off at the list's edge has no touch area). */
    private fun heart(title: String, description: String): SemanticsNodeInteraction {
        val heart = hasContentDescription(description) and hasAnyAncestor(card(title))
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(heart)
        return compose.onNode(heart)
    }

    /** Waits for [condition], letting the main looper run the app's coroutines meanwhile. */
    private fun until(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** A click through the node's click action (sheet rows may lie below Robolectric's small screen). */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * Each row's artwork_id as a bare string; !! throws if a row lacks that key.
     */
    private fun favouriteRows() = standIn.server.rows("user_favorites").map { it["artwork_id"]!!.jsonPrimitive.content }

    /** Waits for the detail screen (one of its lines) and for the gallery to leave. */
    private fun onDetail(line: String) {
        waitFor(hasText(line))
        compose.waitUntilDoesNotExist(hasContentDescription("Filter"), 15_000)
    }

    private fun openFilters() {
        // Clear appears only inside the opened filter sheet, so waiting for it shows the sheet is
        // up.
        compose.onNode(hasContentDescription("Filter")).performClick()
        waitFor(hasText("Clear"))
    }

    /** Exactly these seeded titles are on screen (the filtered list is short enough to be composed whole). */
    private fun assertShown(vararg titles: String) {
        // Checks each SEEDED title for at least one node and requires that set to equal the
        // expected one, so a missing or an extra title keeps the wait going. For example, after
        // the Landscape chip only {Morning on Hehuan Mountain} may show.
        compose.waitUntil(10_000) {
            SEEDED.filter { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }.toSet() == titles.toSet()
        }
    }

    /**
     * On timeout, prints every text on screen to help the reader, then rethrows the original
     * failure so the test still fails.
     */
    private fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 15_000) {
        try {
            compose.waitUntilAtLeastOneExists(matcher, timeoutMs)
        } catch (e: Throwable) {
            println("Screen shows:\n" + compose.screenTexts().joinToString("\n") { "  $it" })
            throw e
        }
    }

    private companion object {
        /**
         * Artwork ids of the seeded rows, used both to insert favourites and to compare against
         * favourite rows.
         */
        const val HEHUAN = "a1000000-0000-4000-8000-000000000001"
        const val KEELUNG = "a1000000-0000-4000-8000-000000000002"
        /**
         * Only these titles are checked by assertShown, so a title outside this list is never seen
         * as extra.
         */
        val SEEDED = listOf(
            "Morning on Hehuan Mountain", "Keelung Harbour at Dusk", "Longshan Temple Gate",
            "Afternoon in a Dadaocheng Tea House", "Raohe Night Market Snacks", "Rice Terraces Study",
        )
    }
}
