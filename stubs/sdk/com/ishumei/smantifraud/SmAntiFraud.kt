// Stand-in for the Shumei anti-fraud SDK (SmAntiFraud): create() derives a device id ("box id")
// plainly from the device's settings: "sm-" + ANDROID_ID, or "sm-" + a UUID stored once in the
// SharedPreferences "shumei_stand_in" when ANDROID_ID is missing, and hands it to the registered
// callback. A blank organization is an error (-1).
package com.ishumei.smantifraud

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.util.UUID

object SmAntiFraud {
    private const val TAG = "SmAntiFraud"
    private const val PREFS = "shumei_stand_in"
    private const val KEY_DEVICE_ID = "device_id"

    class SmOption {
        private var organizationValue: String? = null
        private var appIdValue: String? = null
        private var publicKeyValue: String? = null
        private var notCollectValue: Set<String> = emptySet()

        val organization: String? get() = organizationValue
        val appId: String? get() = appIdValue
        val publicKey: String? get() = publicKeyValue
        val notCollect: Set<String> get() = notCollectValue

        fun setOrganization(organization: String?) { organizationValue = organization }
        fun setAppId(appId: String?) { appIdValue = appId }
        fun setPublicKey(publicKey: String?) { publicKeyValue = publicKey }
        fun setNotCollect(set: Set<String>) { notCollectValue = set.toSet() }
    }

    interface IServerSmidCallback {
        fun onSuccess(boxId: String)
        fun onError(errCode: Int)
    }

    @Volatile private var callback: IServerSmidCallback? = null

    fun registerServerIdCallback(cb: IServerSmidCallback) {
        callback = cb
    }

    /** Called on a worker thread; answers the registered callback on that same thread. */
    fun create(context: Context, option: SmOption): Boolean {
        if (option.organization.isNullOrBlank()) {
            Log.d(TAG, "create: blank organization")
            callback?.onError(-1)
            return false
        }
        // publicKey and notCollect are never read here, whereas the Shumei SDK uses the key to
        // encrypt its uploads and the set to skip those fields when collecting.
        val boxId = "sm-" + deviceId(context)
        Log.d(TAG, "create: organization=${option.organization} appId=${option.appId}")
        callback?.onSuccess(boxId)
        return true
    }

    private fun deviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) return androidId
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        synchronized(this) {
            prefs.getString(KEY_DEVICE_ID, null)?.let { return it }
            val id = UUID.randomUUID().toString()
            prefs.edit().putString(KEY_DEVICE_ID, id).apply()
            return id
        }
    }
}
