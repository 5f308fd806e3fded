package com.melrano.count.app.ui.activity.role

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.viewmodel.ads.AdsViewModel

/**
 * Interstitial for unlocking friends, only adding preloadNext = true.
 */
class RoleCenterUnlockFriendCloseAdDelegate(
    adsViewModel: AdsViewModel,
    adGroupId: String
) : IntersAdStateDelegate(
    adsViewModel,
    adGroupId,
    preloadNext = true
)
