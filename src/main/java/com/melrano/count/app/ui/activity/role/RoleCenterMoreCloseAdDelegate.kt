package com.melrano.count.app.ui.activity.role

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Interstitial for the More action.
 */
class RoleCenterMoreCloseAdDelegate(
    adsViewModel: AdsViewModel,
    adTrigger: String
) : IntersAdStateDelegate(
    adsViewModel,
    adTrigger
)
