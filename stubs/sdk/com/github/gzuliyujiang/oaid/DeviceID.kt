// Stand-in for the gzuliyujiang OAID library (Android_CN_OAID): this device has no OAID provider
// (no vendor MSA service), so every request answers with an error.
package com.github.gzuliyujiang.oaid

import android.content.Context

object DeviceID {
    fun getOAID(context: Context, getter: IGetter) {
        getter.onOAIDGetError(UnsupportedOperationException("OAID not supported on this device"))
    }
}
