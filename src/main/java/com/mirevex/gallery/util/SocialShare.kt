package com.mirevex.gallery.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.Log

import androidx.core.content.FileProvider

import coil.Coil
import coil.request.ImageRequest

import com.mirevex.gallery.data.model.Artwork
import com.mirevex.gallery.data.model.ArtworkCategory

import java.io.File
import java.io.FileOutputStream

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SocialShare {

  private const val TAG = "SocialShare"

  // ── Social package names ────────────────────────────────────────────────────
  const val PKG_INSTAGRAM = "com.instagram.android"
  const val PKG_FACEBOOK  = "com.facebook.katana"
  const val PKG_WHATSAPP  = "com.whatsapp"

  /**
   * Build a rich caption string from artwork metadata lines.
   *
   * @param artwork        The artwork to share.
   * @param websiteUrl     Shop website URL to include.
   * @param artistName     Artist display name.
   * @param instagramHandle Instagram handle.
   * @param instagramUrl   Direct Instagram profile URL.
   * @param facebookUrl    Direct Facebook profile URL.
   * @param whatsappNumber WhatsApp phone number; non-digit characters are stripped.
   */
  fun buildCaption(
      artwork: Artwork,
      websiteUrl: String = "https://artist-gallery.example",
      artistName: String = "Example Artist",
      instagramHandle: String = "@example_artist",
      instagramUrl: String = "https://www.instagram.com/example_artist/",
      facebookUrl: String = "https://www.facebook.com/profile.php?id=000000000000000",
      whatsappNumber: String = "+1 555 010 0000"
  ): String {
    val sb = StringBuilder()
    sb.appendLine("🎨 \"${artwork.title}\"${if (artwork.titleZh.isNotBlank()) " / 「${artwork.titleZh}」" else ""}")
    sb.appendLine("by $artistName $instagramHandle")
    sb.appendLine()
    // A blank technique is shown as "Watercolor".
    val technique = artwork.technique.ifBlank { "Watercolor" }
    sb.append("📐 $technique")
    if (artwork.dimensions.isNotBlank()) sb.append(" | ${artwork.dimensions}")
    sb.appendLine()
    if (artwork.artworkDate.isNotBlank()) sb.appendLine("📅 ${artwork.artworkDate}")
    // A zero or negative price is left out. toInt() drops the fraction, so 1500.9 shows as
    // NT$1500.
    if (artwork.price > 0) sb.appendLine("💰 NT$${artwork.price.toInt()}")
    if (artwork.description.isNotBlank()) {
      sb.appendLine()
      sb.appendLine(artwork.description)
    }
    sb.appendLine()
    sb.appendLine("🛒 Order: $websiteUrl")
    if (whatsappNumber.isNotBlank()) {
      // wa.me links take digits only, so "+1 555 010 0000" becomes "15550100000".
      val digits = whatsappNumber.filter { it.isDigit() }
      sb.appendLine("💬 WhatsApp: https://wa.me/$digits")
    }
    if (instagramUrl.isNotBlank()) sb.appendLine("📷 Instagram: $instagramUrl")
    if (facebookUrl.isNotBlank()) sb.appendLine("👍 Facebook: $facebookUrl")
    sb.appendLine()
    sb.append("#ExampleArtist #ExampleArtistGallery #watercolor #aquarelle #originalpainting #handpainted #artforsale")
    // Each category's tags start with a space so they continue the English hashtag line. OTHERS
    // adds none.
    sb.append(categoryHashtags(artwork))
    sb.appendLine()
    sb.append("#水彩 #原創繪畫 #手繪 #藝術品 #畫廊 #台灣藝術家")
    return sb.toString()
  }

  private fun categoryHashtags(artwork: Artwork): String = when (artwork.category) {
    ArtworkCategory.LANDSCAPE    -> " #landscape #natureart"
    ArtworkCategory.CITYSCAPE    -> " #cityscape #urbansketching"
    ArtworkCategory.ARCHITECTURE -> " #architecture #architectureart"
    ArtworkCategory.INTERIOR     -> " #interior #interiorart"
    ArtworkCategory.GASTRONOMY   -> " #foodart #gastronomy"
    ArtworkCategory.OTHERS       -> ""
  }

  /**
   * Load the artwork image and open an Android share sheet (ACTION_SEND),
   * pre-filled with the caption and image. [packageName] targets a specific social
   * app (e.g. [PKG_INSTAGRAM]); pass null to show an app-chooser dialog.
   *
   * Falls back to opening [instagramFallbackUrl] / [facebookFallbackUrl] in a browser
   * when sharing throws, e.g. because the app isn't installed.
   */
  suspend fun shareArtwork(
      context: Context,
      artwork: Artwork,
      packageName: String?,
      instagramFallbackUrl: String? = "https://www.instagram.com/example_artist/",
      facebookFallbackUrl: String? = "https://www.facebook.com/profile.php?id=000000000000000"
  ) {
    val caption = buildCaption(artwork)

    try {
      val request = ImageRequest.Builder(context)
          .data(artwork.imageUrl)
          .build()
      val result = Coil.imageLoader(context).execute(request)
      val drawable = result.drawable
      // Only a BitmapDrawable yields a bitmap. A failed load or any other drawable type leads to
      // the text-only share below.
      val bitmap: Bitmap? = (drawable as? BitmapDrawable)?.bitmap

      if (bitmap == null) {
        // No bitmap available — text-only share
        val intent = Intent(Intent.ACTION_SEND).apply {
          type = "text/plain"
          putExtra(Intent.EXTRA_TEXT, caption)
          if (packageName != null) setPackage(packageName)
        }
        context.startActivity(
            if (packageName != null) intent else Intent.createChooser(intent, null)
        )
        return
      }

      val cacheDir = File(context.cacheDir, "shared_images").also { it.mkdirs() }
      // Naming the file by artwork id means sharing the same artwork again overwrites its earlier
      // file instead of adding another.
      val imageFile = File(cacheDir, "artwork_share_${artwork.id}.jpg")
      // JPEG encoding and the file write run on the IO dispatcher, at quality 88.
      withContext(Dispatchers.IO) {
        FileOutputStream(imageFile).use { out ->
          bitmap.compress(Bitmap.CompressFormat.JPEG, 88, out)
        }
      }

      // The authority must match a FileProvider whose paths cover cacheDir/shared_images.
      // Otherwise this throws, and the catch sends the call to the browser fallback.
      val uri: Uri = FileProvider.getUriForFile(
          context,
          "${context.packageName}.fileprovider",
          imageFile
      )

      val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/jpeg"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, caption)
        // The receiving app can only read the content URI through this temporary grant.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (packageName != null) setPackage(packageName)
      }
      // With a package set and that app not installed, this throws. The catch then opens the
      // fallback profile.
      context.startActivity(
          if (packageName != null) intent else Intent.createChooser(intent, null)
      )
      return
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      Log.w(TAG, "Share failed, opening browser fallback: ${e.message}")
    }

    // Fallback: open the relevant social profile in the browser
    val fallback = when (packageName) {
      PKG_INSTAGRAM -> instagramFallbackUrl
      PKG_FACEBOOK  -> facebookFallbackUrl
      else          -> null
    }
    if (fallback != null) {
      val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse(fallback))
      context.startActivity(webIntent)
    }
  }

  /**
   * Copy the artwork caption to the system clipboard.
   * Returns true if copy succeeded.
   */
  fun copyCaption(context: Context, artwork: Artwork): Boolean {
    return try {
      val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
          ?: return false
      val clip = ClipData.newPlainText("artwork-caption", buildCaption(artwork))
      clipboard.setPrimaryClip(clip)
      true
    } catch (e: Exception) {
      Log.w(TAG, "copyCaption failed: ${e.message}", e)
      false
    }
  }
}
