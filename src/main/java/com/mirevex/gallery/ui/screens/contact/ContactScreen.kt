/*
 * Shows the artist's contact options from ContactViewModel's state and opens each one through an
 * ACTION_VIEW intent built from the field's value. Only one state is shown at a time, in a fixed
 * order: loading spinner, then error with retry, then a no-info message, then the name and the
 * buttons. A blank field produces no button, so the list holds only what the profile has.
 * ContactScreenSlots supplies the title, the back icon and the button contents as shared lambdas.
 */
package com.mirevex.gallery.ui.screens.contact

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactScreen(
    onBack: () -> Unit,
    viewModel: ContactViewModel = hiltViewModel(),
) {
    // Recomposes each time the view model emits a new ContactUiState.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Every button sends its URI through this lambda, which passes it to whichever app handles
    // ACTION_VIEW for that URI.
    val open: (String) -> Unit = { uri -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri))) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = ContactScreenSlots.title,
                navigationIcon = { IconButton(onClick = onBack, content = ContactScreenSlots.backIcon) },
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding).padding(24.dp), contentAlignment = Alignment.TopCenter) {
            // The branch order sets precedence. isLoading wins over error, and error wins over the
            // contact list, even though a failed reload keeps the earlier contact fields.
            when {
                uiState.isLoading -> CircularProgressIndicator()
                uiState.error != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // uiState is a delegated local, so error is not smart-cast to non-null here.
                    // orEmpty only satisfies the type.
                    Text(uiState.error.orEmpty())
                    TextButton(onClick = viewModel::retry, content = ContactScreenSlots.retryLabel)
                }
                // hasContactInfo ignores the name, so a profile with a name but no contact fields
                // ends up here.
                !uiState.hasContactInfo -> Text(stringResource(R.string.contact_no_info), style = MaterialTheme.typography.bodyLarge)
                else -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    if (uiState.name.isNotBlank()) Text(uiState.name, style = MaterialTheme.typography.headlineSmall)
                    ContactButton(uiState.whatsappNumber, { "https://wa.me/" + it.filter(Char::isDigit) }, open,
                        ContactScreenSlots.whatsAppButtonContent)
                    // Email is wrapped in a mailto: URI. The Instagram and Facebook values are
                    // passed on unchanged.
                    ContactButton(uiState.email, { "mailto:$it" }, open, ContactScreenSlots.emailButtonContent)
                    ContactButton(uiState.instagramUrl, { it }, open, ContactScreenSlots.instagramButtonContent)
                    ContactButton(uiState.facebookUrl, { it }, open, ContactScreenSlots.facebookButtonContent)
                }
            }
        }
    }
}

/** A full-width button opening [toUri] of [value]; nothing when the value is blank. */
@Composable
private fun ContactButton(
    value: String,
    toUri: (String) -> String,
    open: (String) -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // A blank value draws nothing, which is how missing fields drop out of the button list.
    if (value.isBlank()) return
    OutlinedButton(onClick = { open(toUri(value)) }, modifier = Modifier.fillMaxWidth(), content = content)
}
