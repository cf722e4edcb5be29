package com.mirevex.gallery

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app as a user starts it: MireVexApp and MainActivity against the stand-in server. Also the
 * README's start command, which prints what the first screen shows.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val standIn = StandInRule()
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    @Test
    fun startsPastTheSplashOnTheGalleryWithTheStandInsArtworks() {
        try {
            compose.waitUntilAtLeastOneExists(hasText("Morning on Hehuan Mountain"), 30_000)
            compose.waitUntilAtLeastOneExists(hasText("Keelung Harbour at Dusk"), 10_000)
        } finally {
            println("First screen shows:\n" + compose.screenTexts().joinToString("\n") { "  $it" })
        }
    }
}
