/*
 * Native ad delegate for the VIP arrears dialog; it adds nothing to NativeAdStateDelegate.
 */
package com.melrano.count.app.ui.activity.chat

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class VipNativeAdDelegate(
    model: AdsViewModel,
    adTrigger: String,
) : NativeAdStateDelegate(
    model,
    adTrigger
) {
}
