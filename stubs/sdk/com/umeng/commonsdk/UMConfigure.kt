// Stand-in for the Umeng common SDK (UMConfigure): records policy consent and init, and gives a
// device id (UMID) plainly derived from the device's settings: "um-" + ANDROID_ID, or "um-" + a
// UUID stored once in the SharedPreferences "umeng_stand_in" when ANDROID_ID is missing.
package com.umeng.commonsdk

import android.content.Context
import android.provider.Settings
import android.util.Log
import java.util.UUID

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    private const val TAG = "UMConfigure"
    private const val PREFS = "umeng_stand_in"
    private const val KEY_DEVICE_ID = "device_id"

    @Volatile private var policyGranted = false
    @Volatile private var initialized = false
    @Volatile private var appKey: String? = null
    @Volatile private var channel: String? = null

    fun submitPolicyGrantResult(context: Context, granted: Boolean) {
        policyGranted = granted
        Log.d(TAG, "policy granted=$granted")
    }

    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        initialized = true
        Log.d(TAG, "init appKey=$appKey channel=$channel deviceType=$deviceType policyGranted=$policyGranted")
    }

    /** Null before [init]; afterwards "um-" plus the device's id. */
    fun getUMIDString(context: Context): String? {
        // Only init is checked here, not policyGranted, whereas Umeng expects the policy grant
        // before it collects device data.
        if (!initialized) return null
        return "um-" + deviceId(context)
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
