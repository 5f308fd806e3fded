package com.melrano.count.app.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Adds nothing to the base interstitial delegate (startTimer off).
 */
class EnterIntersDelegate(
    model: AdsViewModel,
    adTrigger: String
) : IntersAdStateDelegate(
    model,
    adTrigger
) {
}
