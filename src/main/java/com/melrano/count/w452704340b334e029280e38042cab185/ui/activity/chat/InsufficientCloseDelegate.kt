package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Interstitial delegate for the insufficient close path. It always sets startTimer (the next timed interstitial).
 */
class InsufficientCloseDelegate(
    adsViewModel: AdsViewModel,
    adsTrigger: String
) : IntersAdStateDelegate(adsViewModel, adsTrigger, startTimer = true)
