/*
 * Checks AdminAddArtworkViewModel's save validation against the StandInRule server. An empty form
 * reports the image, title and price errors together, and prices of zero, below zero or not a
 * number keep the price error. Picking a size fills in that size's default price, and an image
 * that cannot be read or stored ends in a saveError with nothing written. Validation errors are
 * read straight after saveArtwork, while the upload path finishes in the background and needs
 * waitFor.
 */
package com.mirevex.gallery.ui.screens.admin

import android.net.Uri
import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.model.ArtworkSize
import com.mirevex.gallery.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdminAddArtworkRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    @Test
    fun everyMissingFieldIsReportedAndAFailedImageStopsTheSave() {
        val vm = AdminAddArtworkViewModel(graph.artworkRepository, graph.notificationRepository, graph.newsletterBroadcastRepository)
        vm.saveArtwork(graph.context)
        with(vm.uiState.value) {
            assertEquals("Please select an image", imageError)
            assertEquals("Title is required", titleError)
            assertEquals("Please enter a valid price", priceError)
            assertFalse(isSaving)
        }

        vm.updateTitle("Tamsui Sunset")
        // Zero, a negative and non-numeric text are each refused, while the title set above no
        // longer shows an error.
        for (price in listOf("0", "-5", "abc")) {
            vm.updatePrice(price)
            vm.saveArtwork(graph.context)
            assertEquals(price, "Please enter a valid price", vm.uiState.value.priceError)
            assertNull(vm.uiState.value.titleError)
        }
        // Selecting a size replaces the bad price with the size's default price as a whole number
        // and clears the price error.
        vm.selectSize(ArtworkSize.entries.first())
        assertNull(vm.uiState.value.priceError)
        assertEquals(ArtworkSize.entries.first().defaultPrice.toInt().toString(), vm.uiState.value.price)

        // An image that can't be read or stored (no admin signed in) stops the save: no artwork is written.
        vm.setSelectedImage(Uri.parse("content://nowhere/missing.jpg"))
        vm.saveArtwork(graph.context)
        waitFor { vm.uiState.value.saveError != null }
        with(vm.uiState.value) {
            assertNull(imageError)
            assertNotNull(saveError)
            assertFalse(isSaving)
            assertFalse(isSaved)
        }
        // The artworks table still holds its six seeded rows, so the failed save inserted nothing.
        assertEquals(6, standIn.server.rows("artworks").size)
    }
}
