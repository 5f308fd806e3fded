/*
 * Holds server configuration in memory for the process. setAllConfig fills the system info and ad
 * data from one response; the other fields are assigned directly and stay null or empty until
 * then.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.config

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ad.AdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.AllConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.SystemInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.UnlockConfigGetAllData

/** The configuration the server sent, kept for the whole run of the app. */
object AppDataManager {
    var systemInfoData: SystemInfoData? = null
    var intimacyConfigData: IntimacyConfigData? = null
    var unlockConfigs: List<UnlockConfigGetAllData> = emptyList()
    private var adData: AdData? = null

    fun setAllConfig(config: AllConfigData) {
        systemInfoData = config.sys
        // intimacyConfigData and unlockConfigs are left as they were.
        adData = config.advertisement
    }

    fun getAdData(): AdData? = adData

    /**
     * Answers the first entry with that code, or null when none matches or the list is still
     * empty.
     */
    fun getUnlockConfigByCode(code: String): UnlockConfigGetAllData? = unlockConfigs.firstOrNull { it.code == code }

    /** Whether the configuration sends users through the front-ad page; def when it does not say. */
    fun isShowFrontAd(def: Boolean): Boolean = systemInfoData?.isShowFrontAd ?: def
}
