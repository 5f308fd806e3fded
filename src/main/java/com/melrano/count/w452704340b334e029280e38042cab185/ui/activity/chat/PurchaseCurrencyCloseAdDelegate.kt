package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Close interstitial; all behavior comes from the base with startTimer set.
 */
class PurchaseCurrencyCloseAdDelegate(
    model: AdsViewModel,
    adTrigger: String
):IntersAdStateDelegate(model, adTrigger, startTimer = true)
