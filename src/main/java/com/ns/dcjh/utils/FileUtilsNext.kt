/*
 * Deletes a recorded video by its file path, and publishes a copy of a video file to the shared
 * Movies collection through MediaStore. On Android 10 and later, the entry is inserted as pending
 * under a relative Movies path and released after the bytes are copied. Earlier versions give an
 * absolute DATA path instead.
 */
package com.ns.dcjh.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtilsNext {

    /** Deletes the recorded file behind a file:// uri; null or a missing file is ignored. */
    fun deleteVideoFile(uri: Uri?) {
        uri?.path?.let { File(it).delete() }
    }

    /** Adds a copy of [file] to the public Movies folder through the media store. */
    fun copyVideoToPublicDirectory(context: Context, file: File) {
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
                put(MediaStore.Video.Media.IS_PENDING, 1)
            } else {
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
                dir.mkdirs()
                put(MediaStore.Video.Media.DATA, File(dir, file.name).absolutePath)
            }
        }
        val resolver = context.contentResolver
        // If the insert returns null, the copy stops without any report.
        val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
        // Streams the file into the media store entry; use closes both streams.
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }
}
