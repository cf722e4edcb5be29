/*
 * Renders one artwork from ArtworkDetailViewModel's state. Until uiState.artwork is non-null it
 * shows a spinner, or the error message with retry. After that it shows a scrolling column:
 * images, an optional video tile, localized details, purchase buttons, share buttons and a
 * related-artworks row. Two full-screen dialogs sit outside the Scaffold and are driven only by
 * local state: zoomImage holds the tapped image's URL, and showVideo opens a looping video player.
 * Chinese fields are preferred when the first locale is Chinese and the field is not blank.
 */
package com.mirevex.gallery.ui.screens.detail

import android.net.Uri
import android.widget.Toast
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.mirevex.gallery.R
import com.mirevex.gallery.data.model.ArtworkStatus
import com.mirevex.gallery.music.MusicMuteViewModel
import com.mirevex.gallery.ui.components.formatPrice
import com.mirevex.gallery.util.SocialShare
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun ArtworkDetailScreen(
    artworkId: String,
    onBack: () -> Unit,
    onGoToCart: () -> Unit,
    onGoToContact: () -> Unit,
    onOpenOtherArtwork: (String) -> Unit,
    viewModel: ArtworkDetailViewModel = hiltViewModel(),
) {
    // The State holder is kept as well as its current value. TopAppBarActionsContent and
    // CartButtonContent receive the holder itself, while uiState is the snapshot used by the rest
    // of this composition.
    val state = viewModel.uiState.collectAsState()
    val uiState = state.value
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Only the first locale's language is compared, so zh-TW and zh-CN both count as Chinese. A
    // Chinese locale listed second does not count.
    val isZh = LocalConfiguration.current.locales[0].language == "zh"
    // A non-null URL shows the zoom dialog and null hides it. Plain remember keeps these flags
    // only while the screen stays composed, so they reset when the activity is recreated.
    var zoomImage by remember { mutableStateOf<String?>(null) }
    var showVideo by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = { BackButtonContent(onBack)() },
                actions = { TopAppBarActionsContent(state, scope, context, isZh, viewModel)() },
            )
        },
    ) { padding ->
        val artwork = uiState.artwork
        // With no artwork yet, an error message takes precedence over the spinner. Retry is
        // offered only in the error case.
        if (artwork == null) {
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                if (uiState.errorMessage != null) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(uiState.errorMessage)
                        TextButton(onClick = viewModel::retry) { Text(stringResource(R.string.retry)) }
                    }
                } else {
                    CircularProgressIndicator()
                }
            }
            // This leaves only the Scaffold content lambda. The dialog code after the Scaffold
            // still runs, and videoUrl is empty while artwork is null.
            return@Scaffold
        }
        // A missing Chinese title falls back to the default title instead of showing blank.
        val title = if (isZh && artwork.titleZh.isNotBlank()) artwork.titleZh else artwork.title
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The main image comes first, then the extras, with blank URLs dropped. For example, a
            // blank imageUrl plus two extras gives two pages, and all-blank URLs give an empty
            // row.
            val images = (listOf(artwork.imageUrl) + artwork.additionalImageUrls).filter { it.isNotBlank() }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // fillParentMaxWidth makes each image as wide as the row, so one image fills the
                // view at a time. Tapping an image puts its URL in zoomImage.
                items(images.size) { index ->
                    AsyncImage(
                        model = images[index],
                        contentDescription = title,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillParentMaxWidth().height(360.dp).clickable { zoomImage = images[index] },
                    )
                }
            }
            // The tile appears only for a non-blank video URL and opens the player on a double
            // tap, not a single tap. The Unit key keeps the tap detector from restarting on
            // recomposition.
            if (artwork.videoUrl.isNotBlank()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .aspectRatio(16f / 9f)
                        .background(Color.Black)
                        .pointerInput(Unit) { detectTapGestures(onDoubleTap = { showVideo = true }) },
                    contentAlignment = Alignment.Center,
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.PlayArrow, contentDescription = null, tint = Color.White, modifier = Modifier.size(48.dp))
                        Text(stringResource(R.string.detail_double_tap_video), color = Color.White)
                    }
                }
            }
            Column(modifier = Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(title, style = MaterialTheme.typography.headlineSmall)
                Text(formatPrice(artwork.price, artwork.currency), style = MaterialTheme.typography.titleMedium)
                // Any status other than SOLD is labelled available, while the buttons below
                // require exactly AVAILABLE.
                Text(
                    stringResource(if (artwork.status == ArtworkStatus.SOLD) R.string.status_sold else R.string.status_available),
                    color = if (artwork.status == ArtworkStatus.SOLD) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
                // On a Chinese device, techniqueZh is used, falling back to technique when blank.
                // A blank result becomes the default string, so the row always appears. For
                // example, blank techniqueZh with technique "Oil" shows "Oil".
                val technique = (if (isZh) artwork.techniqueZh.ifBlank { artwork.technique } else artwork.technique)
                    .ifBlank { stringResource(R.string.artwork_technique_default) }
                Text("${stringResource(R.string.artwork_technique)}: $technique")
                // The dimensions and creation-date rows, label included, are left out when their
                // value is blank.
                if (artwork.dimensions.isNotBlank()) Text("${stringResource(R.string.artwork_dimensions)}: ${artwork.dimensions}")
                if (artwork.artworkDate.isNotBlank()) Text("${stringResource(R.string.artwork_created)}: ${artwork.artworkDate}")
                // The description uses the same fallback as the title. The heading and text appear
                // only if the chosen description is not blank.
                val description = if (isZh && artwork.descriptionZh.isNotBlank()) artwork.descriptionZh else artwork.description
                if (description.isNotBlank()) {
                    Text(stringResource(R.string.artwork_description), style = MaterialTheme.typography.titleSmall)
                    Text(description, style = MaterialTheme.typography.bodyMedium)
                }
                // buyNow receives onGoToCart instead of this screen navigating itself.
                if (artwork.status == ArtworkStatus.AVAILABLE) {
                    OutlinedButton(onClick = viewModel::toggleCart, modifier = Modifier.fillMaxWidth()) {
                        CartButtonContent(state)()
                    }
                    Button(onClick = { viewModel.buyNow(onGoToCart) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.artwork_buy))
                    }
                }
                TextButton(onClick = onGoToContact) { Text(stringResource(R.string.artwork_contact)) }
                Text(stringResource(R.string.share_section_title), style = MaterialTheme.typography.titleSmall)
                FlowRow {
                    // stringResource is composable and cannot run inside onClick, so the toast
                    // texts are resolved here during composition.
                    val fallback = stringResource(R.string.detail_share_fallback)
                    // If a target package has no launch intent, a fallback toast is shown, but
                    // shareArtwork is still launched in both cases.
                    listOf(
                        SocialShare.PKG_INSTAGRAM to R.string.share_to_instagram,
                        SocialShare.PKG_FACEBOOK to R.string.share_to_facebook,
                    ).forEach { (pkg, label) ->
                        TextButton(onClick = {
                            if (context.packageManager.getLaunchIntentForPackage(pkg) == null) {
                                Toast.makeText(context, fallback, Toast.LENGTH_SHORT).show()
                            }
                            scope.launch { SocialShare.shareArtwork(context, artwork, pkg) }
                        }) { Text(stringResource(label)) }
                    }
                    val copied = stringResource(R.string.share_caption_copied_toast)
                    // The copied toast appears only when copyCaption returns true.
                    TextButton(onClick = {
                        if (SocialShare.copyCaption(context, artwork)) Toast.makeText(context, copied, Toast.LENGTH_SHORT).show()
                    }) { Text(stringResource(R.string.share_copy_caption)) }
                }
            }
            val related = uiState.relatedArtworks
            // The heading and the row are skipped entirely when there are no related artworks.
            if (related.isNotEmpty()) {
                Text(
                    stringResource(R.string.detail_you_may_like),
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(horizontal = 16.dp),
                )
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier.padding(start = 16.dp, bottom = 16.dp),
                ) {
                    // Item keys come from { it.id } applied to the related list, rather than from
                    // positions.
                    items(
                        count = related.size,
                        key = ItemKeyLambda({ it.id }, related),
                        contentType = ItemContentTypeLambda(NullContentType, related),
                    ) { index ->
                        RelatedArtworkItem(related, index, { RelatedArtworkClick(onOpenOtherArtwork, it)() }, isZh)
                    }
                }
            }
        }
    }

    // usePlatformDefaultWidth = false lets the dialog cover the whole screen. Both dismissing and
    // the close button clear zoomImage.
    zoomImage?.let { url ->
        Dialog(onDismissRequest = { zoomImage = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // These states live inside the dialog content, so each opening starts at scale 1 with
            // no offset.
            val scale = remember { mutableFloatStateOf(1f) }
            val offsetX = remember { mutableFloatStateOf(0f) }
            val offsetY = remember { mutableFloatStateOf(0f) }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // trackZoomAndPan writes the three float states during each gesture. Because only
                // the graphicsLayer block reads them, zoom and pan update the layer without
                // recomposing the image.
                AsyncImage(
                    model = url,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(Unit) { awaitEachGesture { trackZoomAndPan(scale, offsetX, offsetY) } }
                        .graphicsLayer {
                            scaleX = scale.floatValue
                            scaleY = scale.floatValue
                            translationX = offsetX.floatValue
                            translationY = offsetY.floatValue
                        },
                )
                IconButton(onClick = { zoomImage = null }, modifier = Modifier.align(Alignment.TopEnd)) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.close), tint = Color.White)
                }
            }
        }
    }

    // videoUrl is read from uiState because the local artwork exists only inside the Scaffold
    // lambda. A null artwork gives an empty URL and no dialog.
    val videoUrl = uiState.artwork?.videoUrl.orEmpty()
    if (showVideo && videoUrl.isNotBlank()) {
        // The music view model is obtained only while the video dialog is requested.
        val musicViewModel: MusicMuteViewModel = hiltViewModel()
        Dialog(onDismissRequest = { showVideo = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The background music pauses while the video plays and resumes when it closes.
            DisposableEffect(videoUrl) {
                // The effect is keyed on videoUrl. The returned MusicMuteDisposable is the cleanup
                // that runs when the dialog leaves composition or the URL changes.
                musicViewModel.pauseForExternalAudio()
                MusicMuteDisposable(musicViewModel)
            }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                // The factory runs only when the VideoView is created, so the URI is set once per
                // opening.
                AndroidView(
                    factory = { ctx ->
                        VideoView(ctx).apply {
                            setVideoURI(Uri.parse(videoUrl))
                            // Playback starts only after preparation and then loops until the
                            // dialog closes.
                            setOnPreparedListener { player -> player.isLooping = true; start() }
                        }
                    },
                    modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                )
                // Clearing showVideo removes the dialog, which disposes the effect above.
                IconButton(onClick = { showVideo = false }, modifier = Modifier.align(Alignment.TopEnd)) {
                    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.detail_close_video), tint = Color.White)
                }
            }
        }
    }
}
