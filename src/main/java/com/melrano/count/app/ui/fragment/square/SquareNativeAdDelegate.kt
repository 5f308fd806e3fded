package com.melrano.count.app.ui.fragment.square

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.viewmodel.ads.AdsViewModel

/**
 * Only forwards the view model and event point to the base delegate.
 */
class SquareNativeAdDelegate(adsViewModel: AdsViewModel, eventPoint: String) : NativeAdStateDelegate(adsViewModel, eventPoint)
