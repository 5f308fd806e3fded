/*
 * Prepares picked images for upload. It checks the size of a content uri, copies the image into a
 * cache file and checks that file's size again. It then guesses the MIME type from the first bytes
 * and sends the file with an upload credential. Sizes must lie in 1..MAX_BYTES, so empty files
 * fail too.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.JsonParser
import com.melrano.count.app.data.exception.ApiException
import com.qiniu.android.storage.UploadManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UploadCredentialData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Picks and uploads images through Qiniu (stubs/sdk stands in for its SDK). At most 5 MB a file. */
object QiniuUploader {
    /**
     * 5 × 1024 × 1024 = 5,242,880 bytes.
     */
    private const val MAX_BYTES = 5L * 1024 * 1024

    fun isImageSizeValid(context: Context, uri: Uri): Boolean {
        // The provider's SIZE column is tried first, then the stream's available(). The answer is
        // false when neither yields a size.
        val size = context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst()) it.getLong(0) else null
        } ?: context.contentResolver.openInputStream(uri)?.use { it.available().toLong() } ?: return false
        return size in 1..MAX_BYTES
    }

    /** A copy of the picked image in the cache, to upload; null when it cannot be read. */
    fun prepareUploadFile(context: Context, uri: Uri): File? = runCatching {
        // The timestamp in the name keeps successive copies apart. Any failure, including a null
        // stream, gives null.
        val file = File(context.cacheDir, "upload_${System.currentTimeMillis()}.img")
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        file
    }.getOrNull()

    fun checkFileSize(file: File) {
        if (file.length() !in 1..MAX_BYTES) throw ApiException(400, "单张图片不能超过5MB")
    }

    fun resolveContentType(file: File): String {
        val head = file.inputStream().use { it.readNBytes(4) }
        return when {
            head.size >= 2 && head[0] == 0xFF.toByte() && head[1] == 0xD8.toByte() -> "image/jpeg"
            head.size >= 4 && head[1] == 'P'.code.toByte() && head[2] == 'N'.code.toByte() -> "image/png"
            else -> "image/*"
        }
    }

    /** Uploads the file with the credential and answers its address. */
    suspend fun upload(file: File, credential: UploadCredentialData): String = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher. The reply is parsed as a JSON object with code, msg and
        // data.url.
        val reply = UploadManager().syncPut(file, credential.key, credential.token, credential.uploadUrl)
        @Suppress("DEPRECATION")
        val json = JsonParser().parse(reply).asJsonObject
        // Any code other than 200 throws ApiException, with code -1 when the reply has no code at
        // all.
        if (json.get("code")?.asInt != 200) throw ApiException(json.get("code")?.asInt ?: -1, json.get("msg")?.asString)
        json.getAsJsonObject("data").get("url").asString
    }
}
