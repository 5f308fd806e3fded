/*
 * Reads the app ID from the douyin_app_id string resource and decides whether it counts as
 * configured.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.wxapi

import android.content.Context
import com.melrano.count.app.R

/**
 * 抖音支付配置。
 */
object DouyinPayConfig {

    private const val PLACEHOLDER_APP_ID = "tt8888888888888888"

    fun getAppId(context: Context): String = context.getString(R.string.douyin_app_id)

    fun isConfigured(context: Context): Boolean = isConfigured(getAppId(context))

	fun isConfigured(appId: String?): Boolean {
		if (appId.isNullOrBlank()) return false
		// Also false for PLACEHOLDER_APP_ID in any case and for IDs of two characters or fewer,
		// such as "ab".
		return !appId.equals(PLACEHOLDER_APP_ID, ignoreCase = true) && appId.length > 2
	}
}
