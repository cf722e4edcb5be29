/*
 * Collects the login view model's state and mirrors its username, password, error and loading flag
 * into a form, sending each edit back through the update methods. The Done key and the button both
 * call login(), and the button is disabled while a login runs. Once the state reports isLoggedIn,
 * an effect calls onLogin so the caller can navigate away. AdminBackButton is shared with the
 * other admin screens' top bars.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold

/** Username and password form; a successful login hands over to [onLogin]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminLoginScreen(
    onBack: () -> Unit,
    onLogin: () -> Unit,
    viewModel: AdminLoginViewModel = hiltViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    // Keyed on isLoggedIn, so the block runs when the flag changes rather than on every
    // recomposition. Calling onLogin directly in the composable body could fire it on each redraw
    // while the flag stays true.
    LaunchedEffect(uiState.isLoggedIn) { if (uiState.isLoggedIn) onLogin() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_login)) },
                navigationIcon = { AdminBackButton(onBack) },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each keystroke goes through updateUsername, which also clears any shown error.
            OutlinedTextField(
                value = uiState.username,
                onValueChange = viewModel::updateUsername,
                label = { Text(stringResource(R.string.admin_username)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Masked input with a password keyboard; pressing Done on it runs the same login() as
            // the button, so the user can submit without tapping.
            OutlinedTextField(
                value = uiState.password,
                onValueChange = viewModel::updatePassword,
                label = { Text(stringResource(R.string.admin_password)) },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { viewModel.login() }),
                modifier = Modifier.fillMaxWidth(),
            )
            // Nothing is drawn while error is null.
            uiState.error?.let { error ->
                // The repository reports wrong credentials in English; show the localised text.
                val text = if (error == "Invalid credentials") stringResource(R.string.auth_invalid_credentials) else error
                Text(text, color = MaterialTheme.colorScheme.error)
            }
            // Disabling the button only blocks taps. The Done key still calls login(), which
            // returns early while isLoading is true.
            Button(
                onClick = { viewModel.login() },
                enabled = !uiState.isLoading,
                colors = ButtonDefaults.buttonColors(containerColor = gold),
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The 20 dp spinner replaces the label so the button keeps roughly its size during
                // the request.
                if (uiState.isLoading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                else Text(stringResource(R.string.admin_login_button))
            }
        }
    }
}

/** Back arrow shared by the admin screens' top bars. */
@Composable
internal fun AdminBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // The auto-mirrored arrow flips in right-to-left layouts, and the content description
        // gives screen readers a label.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.back))
    }
}
