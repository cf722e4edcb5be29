/*
 * Holds each piece of the contact screen's slot content as a composable lambda stored in a val of
 * a singleton object, so callers pass the same lambda instance every time instead of building a
 * new one. Strings come from stringResource when the lambda is composed, so the text follows the
 * current locale. The button lambdas have a RowScope receiver and can only be called where a
 * RowScope is in scope, such as a Button's content slot; title and backIcon take no receiver.
 * Nothing here holds state, and the lambdas can be used in any order.
 */
package com.mirevex.gallery.ui.screens.contact

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Language
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold

/**
 * Shared composable lambdas used by the contact screen: the title, the close icon,
 * the retry button label and the contents of the contact buttons.
 */
@Suppress("ktlint:standard:statement-wrapping")
internal object ContactScreenSlots {
    /**
     * The Light weight overrides whatever weight titleLarge defines, while size and spacing still
     * come from the theme's typography.
     */
    val title: @Composable() (() -> Unit) = {
        Text(
            text = stringResource(R.string.contact_title),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Light,
        )
    }

    /**
     * AutoMirrored makes the arrow flip in right-to-left layouts. Screen readers announce the
     * close string, not "back", for this arrow.
     */
    val backIcon: @Composable() (() -> Unit) = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.close),
        )
    }

    /**
     * The fixed gold colour overrides the colour the surrounding button would otherwise give its
     * content, so this label does not follow the Material colour scheme.
     */
    val retryLabel: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.retry),
            color = gold,
        )
    }

    /**
     * Unlike emailButtonContent to websiteButtonContent, this label has no icon in front of it.
     */
    val whatsAppButtonContent: @Composable() (RowScope.() -> Unit) = {
        Text(
            text = stringResource(R.string.contact_whatsapp),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * The description is null because the Text beside the icon already names the button, and a
     * description would be announced twice. The 8 dp spacer separates the 20 dp icon from the
     * label. instagramButtonContent to websiteButtonContent follow the same layout.
     */
    val emailButtonContent: @Composable() (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Email,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.contact_email),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
    }
    /**
     * Unlike the email and website icons, this one is loaded with painterResource from an app
     * drawable, so R.drawable.ic_instagram must exist in the resources or the build fails.
     */
    val instagramButtonContent: @Composable() (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_instagram),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.contact_instagram),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
    }
    /**
     * Like the Instagram icon, this is an app drawable loaded through painterResource rather than
     * a Material icon vector.
     */
    val facebookButtonContent: @Composable() (RowScope.() -> Unit) = {
        Icon(
            painter = painterResource(R.drawable.ic_facebook),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.contact_facebook),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
    }

    /**
     * Icons.Default.Language is the Material globe icon.
     */
    val websiteButtonContent: @Composable() (RowScope.() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Language,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = stringResource(R.string.contact_website),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Medium,
        )
    }
}
