/*
 * Writes bitmap into imageFile as quality-95 JPEG and returns whether compression succeeded; use
 * closes the stream even on failure.
 */
package com.mirevex.gallery.ui.screens.detail

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

internal fun compressBitmapToJpeg(imageFile: File, bitmap: Bitmap): Boolean {
    return FileOutputStream(imageFile).use { stream -> bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream) }
}
