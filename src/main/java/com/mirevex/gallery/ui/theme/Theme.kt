/*
 * Builds a light Material3 colour scheme from the app's colour resources and hands it to
 * MaterialTheme around the content. Colour roles that are not passed keep lightColorScheme's
 * defaults.
 */
package com.mirevex.gallery.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.mirevex.gallery.R

/** Light Material3 theme built from the app's colour resources. */
@Composable
fun MireVexGalleryTheme(content: @Composable () -> Unit) {
    // colorResource reads each value from resources while composing; onPrimary and
    // onPrimaryContainer both use text_on_gold, and outline takes text_hint.
    val colorScheme = lightColorScheme(
        primary = colorResource(R.color.gold),
        onPrimary = colorResource(R.color.text_on_gold),
        primaryContainer = colorResource(R.color.gold_light),
        onPrimaryContainer = colorResource(R.color.text_on_gold),
        secondary = colorResource(R.color.gold_dark),
        onSecondary = colorResource(R.color.white),
        background = colorResource(R.color.background),
        onBackground = colorResource(R.color.text_primary),
        surface = colorResource(R.color.surface),
        onSurface = colorResource(R.color.text_primary),
        surfaceVariant = colorResource(R.color.surface_variant),
        onSurfaceVariant = colorResource(R.color.text_secondary),
        outline = colorResource(R.color.text_hint),
        error = colorResource(R.color.error),
    )
    MaterialTheme(colorScheme = colorScheme, content = content)
}
