/*
 * Passes adsViewModel and the caller's trigger string straight to NativeAdStateDelegate and
 * overrides nothing, so behaviour is the base class's.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class InsufficientNativeAdDelegate(
    adsViewModel: AdsViewModel,
    adsTrigger: String
) : NativeAdStateDelegate(adsViewModel, adsTrigger)
