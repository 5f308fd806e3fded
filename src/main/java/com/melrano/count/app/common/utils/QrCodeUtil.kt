/*
 * Encodes with no quiet-zone margin and copies the matrix row by row: pixel i is column i % size
 * of row i / size, so with size 3 index 4 is (1, 1). An exception from encoding or from bitmap
 * creation yields null.
 */
package com.melrano.count.app.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** QR codes (ZXing). */
object QrCodeUtil {
    /** A square QR code of [content], [size] pixels wide; null when it cannot be made. */
    fun createQrCode(content: String, size: Int): Bitmap? = runCatching {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 0))
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }.getOrNull()
}
