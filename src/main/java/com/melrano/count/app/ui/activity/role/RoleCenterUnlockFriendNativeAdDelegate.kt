/*
 * Subclass of NativeAdStateDelegate that passes the ads view model and trigger straight to its
 * parent and adds no behavior.
 */
package com.melrano.count.app.ui.activity.role

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class RoleCenterUnlockFriendNativeAdDelegate(
    adsViewModel: AdsViewModel,
    trigger: String
) : NativeAdStateDelegate(
    adsViewModel,
    trigger
)
