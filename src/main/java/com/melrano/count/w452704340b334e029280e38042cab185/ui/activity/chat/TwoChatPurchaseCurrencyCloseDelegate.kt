package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Interstitial for closing the purchase currency dialog; adds nothing to its base.
 */
class TwoChatPurchaseCurrencyCloseDelegate(adsViewModel: AdsViewModel, adsTrigger: String) :
    IntersAdStateDelegate(adsViewModel,adsTrigger) {

}
