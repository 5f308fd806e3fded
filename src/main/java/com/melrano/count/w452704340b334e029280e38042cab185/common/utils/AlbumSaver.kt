/*
 * Saves images into the shared Pictures collection through MediaStore. saveImage downloads a
 * picture and hands the decoded bitmap to saveBitmap, which inserts a new entry and compresses the
 * bitmap into it. Both run on the IO dispatcher and report failure as false instead of throwing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URL

/** Saves pictures to the device's album (MediaStore). */
object AlbumSaver {
    /**
     * On API 29 and above it answers true without checking the permission.
     */
    fun hasStoragePermission(context: Context): Boolean = Build.VERSION.SDK_INT >= 29 ||
        ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    /** Downloads the picture at url and saves it; false when either fails. */
    suspend fun saveImage(context: Context, url: String): Boolean = withContext(Dispatchers.IO) {
        // A failed download and data that BitmapFactory cannot decode (null) both end in false.
        val bitmap = runCatching { URL(url).openStream().use { BitmapFactory.decodeStream(it) } }.getOrNull()
            ?: return@withContext false
        saveBitmap(context, bitmap, "chat_picture", "image/png", "Chat", Bitmap.CompressFormat.PNG)
    }

    suspend fun saveBitmap(
        context: Context, bitmap: Bitmap, name: String, mime: String = "image/png", dir: String = "Invite",
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG
    ): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val values = ContentValues().apply {
                // A millisecond suffix keeps names distinct. For example, saveImage makes
                // "chat_picture_" plus the current time, filed under Pictures/Chat.
                put(MediaStore.Images.Media.DISPLAY_NAME, "${name}_${System.currentTimeMillis()}")
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dir)
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            // The answer is compress's own result at quality 100. A null uri or stream throws
            // inside runCatching and gives false.
            context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(format, 100, it) }
        }.getOrDefault(false)
    }
}
