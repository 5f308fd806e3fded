/*
 * An image together with a jumpType and a jumpUrl, all three nullable.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system

class BannerConfigData(val imageUrl: String? = null, val jumpType: String? = null, val jumpUrl: String? = null)
