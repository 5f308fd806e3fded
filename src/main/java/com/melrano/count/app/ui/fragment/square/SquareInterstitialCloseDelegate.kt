package com.melrano.count.app.ui.fragment.square

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.viewmodel.ads.AdsViewModel

/**
 * Passes isClose = true to the base; only the event point varies.
 */
class SquareInterstitialCloseDelegate(adsViewModel: AdsViewModel, eventPoint: String) : IntersAdStateDelegate(adsViewModel, eventPoint, isClose = true)
