/*
 * Shows the splash screen. A logo and one of eight phrases, picked at random, fade in over 600 ms.
 * After 900 ms more, onFinished is called. The alpha lives in an Animatable that a LaunchedEffect
 * keyed on Unit drives. The Column reads the alpha only inside graphicsLayer, so each frame of the
 * fade updates the layer without recomposing the image or the text.
 */
package com.mirevex.gallery.ui.screens.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import kotlinx.coroutines.delay

/**
 * Eight string resource ids; random() below picks one of them evenly and would throw if the array
 * were empty.
 */
private val travelerPhrases = intArrayOf(
    R.string.traveler_phrase_1, R.string.traveler_phrase_2, R.string.traveler_phrase_3,
    R.string.traveler_phrase_4, R.string.traveler_phrase_5, R.string.traveler_phrase_6,
    R.string.traveler_phrase_7, R.string.traveler_phrase_8,
)

/** Logo and a random traveler phrase fading in, then [onFinished]. */
@Composable
fun AnimatedSplashScreen(onFinished: () -> Unit) {
    // Starts at 0f so the first frame is fully transparent; remember keeps the same Animatable
    // across recompositions.
    val alpha = remember { Animatable(0f) }
    // Chosen once per entry into composition, so recompositions keep the phrase; plain remember
    // does not survive activity recreation, which picks again.
    val phrase = remember { travelerPhrases.random() }
    // Keyed on Unit, the effect runs once while the screen stays composed; if the screen leaves
    // composition first, the coroutine is cancelled and onFinished never runs.
    LaunchedEffect(Unit) {
        alpha.animateTo(1f, tween(600))
        // From first composition to onFinished takes about 600 + 900 = 1 500 ms.
        delay(900)
        onFinished()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(32.dp)
            .graphicsLayer { this.alpha = alpha.value },
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_splash_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.size(160.dp),
        )
        Text(
            text = stringResource(phrase),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
