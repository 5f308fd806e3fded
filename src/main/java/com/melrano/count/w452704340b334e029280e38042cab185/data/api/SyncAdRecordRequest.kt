package com.melrano.count.w452704340b334e029280e38042cab185.data.api

// ==================== 上报广告播放记录 ====================

data class SyncAdRecordRequest(
    val adType: String,
    val groupId: String,
    val adNetworkId: String,
    val adUniqueId: String,
    val adRequestId: String,
    val adBehavior: String,
    val ecpm: String,
    val packageName: String,
    val placementId: String,
    val triggerPoint: String,
    val isPreAd: String,
    val preAdCount: String,
    val preAdStatus: String
)
