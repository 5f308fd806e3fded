package com.melrano.count.app.ui.activity.role

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.viewmodel.ads.AdsViewModel

/**
 * Interstitial for the More action, only adding preloadNext = true.
 */
class RoleCenterMoreCloseAdDelegate(
    adsViewModel: AdsViewModel,
    adGroupId: String
) : IntersAdStateDelegate(
    adsViewModel,
    adGroupId,
    preloadNext = true
)
