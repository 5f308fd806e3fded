/*
 * Interstitial ad state handler: passes the view model and ad id to IntersAdStateDelegate with
 * startTimer set, adding nothing itself.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class FirstUnlockCloseAdDelegate(model: AdsViewModel, adId: String) : IntersAdStateDelegate(
    viewModel = model,
    triggerPoint = adId,
    startTimer = true
)
