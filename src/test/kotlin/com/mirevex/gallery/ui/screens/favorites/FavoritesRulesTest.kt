/*
 * Checks that FavoritesViewModel's load error clears once a later load succeeds. One favourite is
 * stored locally, then the server is stopped before the view model is built, so its first load
 * fails. A new server on the same port lets toggling a second favourite reload both artworks,
 * after which the error must be gone.
 */
package com.mirevex.gallery.ui.screens.favorites

import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FavoritesRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    @Test
    fun aFailedLoadsErrorGoesOnceTheFavouritesLoad() {
        runBlocking { graph.favoritesDataStore.addFavorite(MOUNTAIN) }
        val port = standIn.server.port
        standIn.server.stop()
        val vm = FavoritesViewModel(graph.artworkRepository, graph.favoritesDataStore, graph.favoritesRepository)
        waitFor { vm.uiState.value.error != null }

        // Reusing the port lets the client already set up in TestGraph reach the new server.
        standIn.server = StandInServer(port = port).start()
        vm.toggleFavorite(HARBOUR)
        waitFor { vm.uiState.value.artworks.size == 2 }
        assertNull(vm.uiState.value.error)
    }

    private companion object {
        const val MOUNTAIN = "a1000000-0000-4000-8000-000000000001"
        const val HARBOUR = "a1000000-0000-4000-8000-000000000002"
    }
}
