package com.melrano.count.app.ui.fragment.square

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * The interstitial played when a dialog of the square closes; only the event point varies.
 */
class SquareInterstitialCloseDelegate(adsViewModel: AdsViewModel, eventPoint: String) : IntersAdStateDelegate(adsViewModel, eventPoint)
