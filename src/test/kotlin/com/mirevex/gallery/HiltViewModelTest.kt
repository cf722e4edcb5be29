package com.mirevex.gallery

import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import com.mirevex.gallery.ui.screens.gallery.GalleryViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Issue 8: a view model taken as hiltViewModel() takes it on a destination, through the Hilt
 * view-model factory that MainActivity installs, gets its injected repositories.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class HiltViewModelTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun aViewModelFromTheActivitysHiltFactoryLoadsTheStandInsArtworks() {
        compose.waitUntilAtLeastOneExists(hasText("Morning on Hehuan Mountain"), 30_000)
        val viewModel = ViewModelProvider(compose.activity)[GalleryViewModel::class.java]
        // The condition reads no semantics, so it lets the main looper run the view model's coroutines itself.
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); viewModel.uiState.value.artworks.isNotEmpty() }
        assertEquals(
            listOf(
                "Morning on Hehuan Mountain", "Keelung Harbour at Dusk", "Longshan Temple Gate",
                "Afternoon in a Dadaocheng Tea House", "Raohe Night Market Snacks", "Rice Terraces Study",
            ),
            viewModel.uiState.value.artworks.map { it.title },
        )
    }
}
