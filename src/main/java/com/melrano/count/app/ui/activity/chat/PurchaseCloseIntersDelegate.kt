package com.melrano.count.app.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.viewmodel.ads.AdsViewModel

/**
 * Adds nothing to the base interstitial delegate except passing allowCache = true.
 */
class PurchaseCloseIntersDelegate(
    model: AdsViewModel,
    adTrigger: String,
) : IntersAdStateDelegate(
    model = model,
    adTrigger = adTrigger,
    allowCache = true
) {
}
