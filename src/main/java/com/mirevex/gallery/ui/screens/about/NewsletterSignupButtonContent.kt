/*
 * Fills the newsletter subscribe button's content, swapping the text label for a small progress
 * spinner while a signup is being sent.
 */
package com.mirevex.gallery.ui.screens.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.mirevex.gallery.R

@Composable
internal fun RowScope.NewsletterSignupButtonContent(status: NewsletterStatus) {
    // Only SENDING shows the spinner; every other status shows the subscribe label.
    if (status == NewsletterStatus.SENDING) {
        // The fixed 20dp size and 2dp stroke keep the spinner small inside the button row.
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        Text(
            text = stringResource(R.string.newsletter_subscribe),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Medium
        )
    }
}
