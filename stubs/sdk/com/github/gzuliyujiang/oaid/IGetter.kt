// Stand-in for the gzuliyujiang OAID library (Android_CN_OAID): the result callback of DeviceID.getOAID.
package com.github.gzuliyujiang.oaid

interface IGetter {
    fun onOAIDGetComplete(id: String?)
    fun onOAIDGetError(error: Exception?)
}
