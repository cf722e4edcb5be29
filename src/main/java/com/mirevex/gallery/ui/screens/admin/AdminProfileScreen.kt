/*
 * Shows a full-screen spinner while the profile loads. Otherwise it shows a scrolling form whose
 * fields each write back through one update method of the view model. A GetContent picker for
 * images feeds setSelectedImage, and the round preview prefers that pick over the stored URL.
 * Saving passes the composition's Context to saveProfile. A success message appears in a snackbar
 * and is then cleared. The password section below keeps its three text values in saveable local
 * state and only involves the view model to send the change and report its result.
 */
package com.mirevex.gallery.ui.screens.admin

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.mirevex.gallery.R
import com.mirevex.gallery.ui.theme.gold

/** The artist's profile fields and photo, and the password change. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminProfileScreen(
    navigateBack: () -> Unit,
    viewModel: AdminProfileViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The uri is null when the user backs out of the picker. That case is ignored, so the previous
    // selection stays.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.setSelectedImage(it) }
    }
    val snackbarHostState = remember { SnackbarHostState() }
    // showSnackbar suspends until the snackbar is gone, and only then is the message cleared.
    // Clearing it to null lets the same text trigger the effect again on a later save, because the
    // key changes.
    LaunchedEffect(state.successMessage) {
        state.successMessage?.let { snackbarHostState.showSnackbar(it); viewModel.clearSuccessMessage() }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_manage_profile)) },
                navigationIcon = { AdminBackButton(navigateBack) },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        if (state.isLoading) {
            // The whole form, including its error and retry, is hidden while isLoading is true.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = gold)
            }
        } else {
            Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // A load error is shown above the form, which still renders below it. Retry calls
                // loadProfile again.
                state.loadError?.let { error ->
                    Text(error, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { viewModel.loadProfile() }) { Text(stringResource(R.string.retry)) }
                }
                // The model is a freshly picked Uri if there is one, otherwise the stored URL. The
                // surfaceVariant background fills the circle when neither loads, and tapping the
                // image opens the same picker as the button below.
                AsyncImage(
                    model = state.selectedImageUri ?: state.profileImageUrl,
                    contentDescription = stringResource(R.string.admin_profile),
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .size(120.dp)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceVariant)
                        .clickable { picker.launch("image/*") },
                )
                TextButton(onClick = { picker.launch("image/*") }, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                    Text(stringResource(R.string.admin_add_image))
                }
                ProfileField(state.name, viewModel::updateName, stringResource(R.string.admin_artist_name))
                ProfileField(state.nameZh, viewModel::updateNameZh, stringResource(R.string.admin_artist_name_zh))
                // This label is a literal string, unlike its neighbours, so it is not localised.
                ProfileField(state.email, viewModel::updateEmail, "Email", KeyboardType.Email)
                ProfileField(state.whatsappNumber, viewModel::updateWhatsapp, stringResource(R.string.admin_whatsapp), KeyboardType.Phone)
                ProfileField(state.instagramUrl, viewModel::updateInstagram, stringResource(R.string.admin_instagram), KeyboardType.Uri)
                ProfileField(state.facebookUrl, viewModel::updateFacebook, stringResource(R.string.admin_facebook), KeyboardType.Uri)
                // Multi-line fields start three lines tall and grow as text is added.
                ProfileField(state.bio, viewModel::updateBio, stringResource(R.string.admin_bio), singleLine = false)
                ProfileField(state.bioZh, viewModel::updateBioZh, stringResource(R.string.admin_bio_zh), singleLine = false)
                // Save errors sit just above the button and are separate from the load error at
                // the top.
                state.saveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Disabled while isSaving, so repeated taps during a save are ignored.
                Button(
                    onClick = { viewModel.saveProfile(context) },
                    enabled = !state.isSaving,
                    colors = ButtonDefaults.buttonColors(containerColor = gold),
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    if (state.isSaving) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                    else Text(stringResource(R.string.admin_save_profile))
                }
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                // Receives the whole state and the view model rather than single values and
                // callbacks.
                PasswordChange(state, viewModel)
            }
        }
    }
}

/**
 * keyboardType only picks the on-screen keyboard layout and does no validation. minLines is 1 for
 * single-line fields and 3 otherwise.
 */
@Composable
private fun ProfileField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Current, new and confirm fields; the change is offered only when new and confirm match. */
@Composable
private fun PasswordChange(state: AdminProfileUiState, viewModel: AdminProfileViewModel) {
    // The three passwords live here, not in the view model, and survive configuration changes
    // through rememberSaveable. The view model sees them only when changePassword is called.
    var current by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirm by rememberSaveable { mutableStateOf("") }
    // Runs whenever passwordSuccess flips. Only the true case clears the fields, so a reset back
    // to false leaves whatever was typed.
    LaunchedEffect(state.passwordSuccess) {
        if (state.passwordSuccess) { current = ""; newPassword = ""; confirm = "" }
    }
    // Typing again clears the last result.
    val edit = { set: (String) -> Unit ->
        { value: String ->
            set(value)
            // Resets only when a result is showing, so ordinary typing does not call the view
            // model on every keystroke.
            if (state.passwordError != null || state.passwordSuccess) viewModel.resetChangePasswordState()
        }
    }
    // Flags a mismatch only once confirm has text. For example, new "abc" with confirm "ab" is a
    // mismatch, while new "abc" with confirm "" is not.
    val mismatch = confirm.isNotEmpty() && newPassword != confirm
    PasswordField(current, edit { current = it }, stringResource(R.string.admin_current_password))
    PasswordField(newPassword, edit { newPassword = it }, stringResource(R.string.admin_new_password))
    // Only the confirm field shows the mismatch error and its supporting text.
    PasswordField(confirm, edit { confirm = it }, stringResource(R.string.admin_confirm_password), mismatch)
    state.passwordError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    // A literal English message, unlike the localised labels around it.
    if (state.passwordSuccess) Text("Password changed", color = gold)
    // Needs a non-empty current password, a non-empty new password and an exact match with
    // confirm. Two empty fields therefore never enable it.
    Button(
        onClick = { viewModel.changePassword(current, newPassword) },
        enabled = !state.isChangingPassword && current.isNotEmpty() && newPassword.isNotEmpty() && newPassword == confirm,
        colors = ButtonDefaults.buttonColors(containerColor = gold),
        modifier = Modifier.fillMaxWidth(),
    ) {
        // The spinner replaces the label while the request runs, and the button is disabled
        // meanwhile.
        if (state.isChangingPassword) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        else Text(stringResource(R.string.admin_change_password))
    }
}

@Composable
private fun PasswordField(value: String, onValueChange: (String) -> Unit, label: String, isError: Boolean = false) {
    // supportingText is null when there is no error, so no supporting line is laid out under the
    // field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        isError = isError,
        supportingText = if (isError) ({ Text("Passwords do not match") }) else null,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        modifier = Modifier.fillMaxWidth(),
    )
}
