package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 弹窗 原生广告
 */
class TwoChatUnlockTipNativeAdDelegate(
    adsViewModel: AdsViewModel,
    adsTrigger: String
) :
    NativeAdStateDelegate(adsViewModel,adsTrigger) {
}
