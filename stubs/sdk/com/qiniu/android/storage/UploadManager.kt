// Stand-in for the Qiniu upload SDK (com.qiniu.android.storage): puts a file's bytes to the upload
// address the app's credential names (the stand-in server), with its key and token, and answers the
// server's JSON reply. No Qiniu service is reached.
package com.qiniu.android.storage

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class UploadManager {
    /** Uploads [file] under [key] with [token] to [uploadUrl]; returns the reply's body, or throws. */
    fun syncPut(file: File, key: String, token: String, uploadUrl: String): String {
        val enc = { s: String -> URLEncoder.encode(s, "UTF-8") }
        val conn = URL("$uploadUrl?key=${enc(key)}&token=${enc(token)}").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/octet-stream")
        conn.outputStream.use { out -> file.inputStream().use { it.copyTo(out) } }
        // A non-2xx status throws here, whereas Qiniu's syncPut reports failures in the
        // ResponseInfo it returns.
        if (conn.responseCode !in 200..299) throw java.io.IOException("upload failed: ${conn.responseCode}")
        return conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }
}
