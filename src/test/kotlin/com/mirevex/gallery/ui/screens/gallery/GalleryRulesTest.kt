/*
 * Checks GalleryViewModel's listing rules on the six seeded artworks. The default order puts the
 * one sold work last, and the price bounds and technique list come from the loaded data. Status,
 * technique, price and category filters narrow the list together. Search matches
 * case-insensitively and combines with the status filter, while clearFilters and a blank query
 * bring the list back.
 */
package com.mirevex.gallery.ui.screens.gallery

import com.mirevex.gallery.StandInRule
import com.mirevex.gallery.TestGraph
import com.mirevex.gallery.data.model.ArtworkCategory
import com.mirevex.gallery.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GalleryRulesTest {
    @get:Rule val standIn = StandInRule()

    private val graph = TestGraph()

    @Test
    fun filtersAndSearchCombineAndSoldWorksSortLast() {
        val vm = GalleryViewModel(graph.artworkRepository, graph.favoritesDataStore, graph.favoritesRepository, graph.cartDataStore)
        waitFor { vm.uiState.value.artworks.size == 6 }
        fun shown() = vm.uiState.value.filteredArtworks.map { it.title }

        assertEquals(
            listOf("Raohe Night Market Snacks", "Afternoon in a Dadaocheng Tea House", "Morning on Hehuan Mountain",
                "Keelung Harbour at Dusk", "Rice Terraces Study", "Longshan Temple Gate"),
            shown(),
        )
        // The bounds span the lowest and highest seeded prices.
        assertEquals(900f..2400f, vm.uiState.value.priceBounds)
        assertEquals(listOf("Ink and Watercolor", "Watercolor"), vm.getUniqueTechniques())

        vm.setFilter(FilterOption.SOLD)
        assertEquals(listOf("Longshan Temple Gate"), shown())
        vm.setFilter(FilterOption.AVAILABLE)
        // Lowercase "watercolor" still matches; together with AVAILABLE and the 1000–1200 range,
        // two works remain.
        vm.setTechniqueFilter("watercolor")
        vm.setPriceRange(1000f..1200f)
        assertEquals(listOf("Afternoon in a Dadaocheng Tea House", "Keelung Harbour at Dusk"), shown())
        vm.setCategoryFilter(ArtworkCategory.CITYSCAPE)
        assertEquals(listOf("Keelung Harbour at Dusk"), shown())
        vm.clearFilters()
        assertEquals(6, shown().size)

        // Search covers title, Chinese title, technique and description, ignoring case.
        vm.setSearchQuery("HARBOUR")
        assertEquals(listOf("Keelung Harbour at Dusk"), shown())
        vm.setSearchQuery("茶館")
        assertEquals(listOf("Afternoon in a Dadaocheng Tea House"), shown())
        vm.setSearchQuery("lanterns")
        assertEquals(listOf("Raohe Night Market Snacks"), shown())
        vm.setSearchQuery("ink")
        assertEquals(listOf("Longshan Temple Gate"), shown())
        // The only ink match is the sold work, so AVAILABLE leaves nothing.
        vm.setFilter(FilterOption.AVAILABLE)
        assertEquals(emptyList<String>(), shown())
        // A blank query counts as no query, leaving the five available works because the AVAILABLE
        // filter stays set.
        vm.setSearchQuery("   ")
        assertEquals(5, shown().size)
    }
}
