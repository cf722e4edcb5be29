/*
 * Builds a share intent for the artwork held in the detail state. The caption and chooser title
 * are worked out before the coroutine starts. Inside the coroutine, the image is loaded through
 * Coil, written as a JPEG on the IO dispatcher and attached through the FileProvider. If any of
 * these steps yields no file, the share falls back to text only.
 */
package com.mirevex.gallery.ui.screens.detail

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import androidx.compose.runtime.State
import androidx.core.content.FileProvider
import coil.Coil
import coil.request.ImageRequest
import com.mirevex.gallery.util.SocialShare
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shares the artwork's image (written to cache/shared_images and handed out through the FileProvider)
 * with its caption; without a loadable image, the caption alone is shared.
 */
internal fun shareArtworkWithImage(
    scope: CoroutineScope,
    state: State<ArtworkDetailUiState>,
    context: Context,
    isZh: Boolean,
) {
    // With no artwork in the state there is nothing to share, so the call returns before any
    // coroutine is launched.
    val artwork = state.value.artwork ?: return
    val whatsapp = state.value.whatsappNumber
    // A blank WhatsApp number builds the caption without one.
    val caption = if (whatsapp.isBlank()) SocialShare.buildCaption(artwork)
    else SocialShare.buildCaption(artwork, whatsappNumber = whatsapp)
    // The Chinese title is used only when the locale is Chinese and that title is not blank;
    // otherwise the default title names the chooser.
    val chooserTitle = if (isZh && artwork.titleZh.isNotBlank()) artwork.titleZh else artwork.title
    scope.launch {
        val bitmap = runCatching {
            // allowHardware(false) asks Coil for a software bitmap, whose pixels can be read for
            // compression. runCatching turns any load failure into a null bitmap.
            val request = ImageRequest.Builder(context).data(artwork.imageUrl).allowHardware(false).build()
            (Coil.imageLoader(context).execute(request).drawable as? BitmapDrawable)?.bitmap
        }.getOrNull()
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, caption)
        val file = bitmap?.let {
            withContext(Dispatchers.IO) {
                val dir = File(context.cacheDir, "shared_images").also { d -> d.mkdirs() }
                // The file name is keyed by artwork id, so repeated shares of one artwork reuse
                // one path. takeIf drops the file when compressBitmapToJpeg returns false.
                File(dir, "artwork_share_${artwork.id}.jpg").takeIf { f -> compressBitmapToJpeg(f, it) }
            }
        }
        if (file != null) {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
            // The read grant lets the receiving app open the content URI.
            intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setType("text/plain")
        }
        context.startActivity(Intent.createChooser(intent, chooserTitle))
    }
}
