package com.mirevex.gallery.ui.screens.admin

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.ArtworkSize
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.data.model.ArtworkTechnique
import com.mirevex.gallery.data.model.toDisplayString
import com.mirevex.gallery.ui.theme.gold

/**
 * Edit form over the loaded artwork: replace or remove media, change the fields, save, or delete
 * after a confirmation. The view model reads [artworkId] from the navigation arguments itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminEditArtworkScreen(
    artworkId: String,
    onBack: () -> Unit,
    onComplete: () -> Unit,
    viewModel: AdminEditArtworkViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val isZh = LocalConfiguration.current.locales[0].language == "zh"
    var confirmDelete by rememberSaveable { mutableStateOf(false) }
    val mainPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.setSelectedImage(it) }
    }
    val extraPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.addNewAdditionalImage(it) }
    }
    val videoPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.setNewVideo(it) }
    }
    LaunchedEffect(state.isSaved, state.isDeleted) { if (state.isSaved || state.isDeleted) onComplete() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.admin_edit_artwork)) },
                navigationIcon = { AdminBackButton(onBack) },
            )
        },
    ) { padding ->
        val loadError = state.error
        when {
            loadError != null && state.title.isEmpty() ->
                Column(Modifier.fillMaxSize().padding(padding), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(loadError, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = { viewModel.loadArtwork() }) { Text(stringResource(R.string.retry)) }
                }
            state.isLoading && state.title.isEmpty() ->
                Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = gold)
                }
            else -> Column(
                Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                MainImagePicker(state.selectedImageUri ?: state.existingImageUrl?.takeIf { it.isNotBlank() }, null) {
                    mainPicker.launch("image/*")
                }
                val existing = state.existingAdditionalImageUrls
                ExtraImagesRow(
                    images = existing + state.newAdditionalImageUris,
                    canAdd = existing.size + state.newAdditionalImageUris.size < 4,
                    onAdd = { extraPicker.launch("image/*") },
                    onRemove = { index ->
                        if (index < existing.size) viewModel.removeExistingAdditionalImage(index)
                        else viewModel.removeNewAdditionalImage(index - existing.size)
                    },
                )
                Text(stringResource(R.string.admin_video), style = MaterialTheme.typography.labelLarge)
                when {
                    state.newVideoUri != null ->
                        MediaRow(stringResource(R.string.admin_video_new)) { viewModel.setNewVideo(null) }
                    state.existingVideoUrl.isNotBlank() && !state.removeVideo ->
                        MediaRow(stringResource(R.string.admin_video_existing)) { viewModel.removeExistingVideo() }
                }
                OutlinedButton(onClick = { videoPicker.launch("video/*") }) { Text(stringResource(R.string.admin_video_select)) }
                FormField(state.title, { viewModel.updateTitle(it) }, stringResource(R.string.artwork_title), state.titleError)
                FormField(state.titleZh, { viewModel.updateTitleZh(it) }, "${stringResource(R.string.artwork_title)} (中文)")
                ChoiceChips(
                    stringResource(R.string.artwork_technique), ArtworkTechnique.entries,
                    { ArtworkTechnique.fromString(state.technique) == it }, { if (isZh) it.displayZh else it.displayEn },
                ) { viewModel.selectTechnique(it) }
                ChoiceChips(
                    stringResource(R.string.artwork_dimensions), ArtworkSize.entries,
                    { ArtworkSize.fromDimensionString(state.dimensions) == it }, { it.displayLabel },
                ) { viewModel.selectSize(it) }
                // The price follows the size preset; this view model has no free price entry.
                FormField(state.price, {}, stringResource(R.string.artwork_price), state.priceError, readOnly = true)
                ChoiceChips(
                    stringResource(R.string.artwork_status), ArtworkStatus.entries,
                    { state.status == it }, { it.toDisplayString(isZh) },
                ) { viewModel.updateStatus(it) }
                FormField(state.artworkDate, { viewModel.updateArtworkDate(it) }, stringResource(R.string.artwork_created), placeholder = "YYYY-MM-DD")
                FormField(state.description, { viewModel.updateDescription(it) }, stringResource(R.string.artwork_description), singleLine = false)
                FormField(state.descriptionZh, { viewModel.updateDescriptionZh(it) }, "${stringResource(R.string.artwork_description)} (中文)", singleLine = false)
                SaveButton(state.isSaving, state.saveError) { viewModel.saveArtwork(context) }
                OutlinedButton(
                    onClick = { confirmDelete = true },
                    enabled = !state.isSaving,
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.admin_delete_artwork)) }
            }
        }
    }
    if (confirmDelete) {
        AlertDialog(
            onDismissRequest = { confirmDelete = false },
            title = { Text(stringResource(R.string.admin_delete_artwork)) },
            text = { Text(state.title) },
            confirmButton = {
                TextButton(onClick = { confirmDelete = false; viewModel.deleteArtwork() }) {
                    Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = {
                TextButton(onClick = { confirmDelete = false }) { Text(stringResource(R.string.cancel)) }
            },
        )
    }
}
