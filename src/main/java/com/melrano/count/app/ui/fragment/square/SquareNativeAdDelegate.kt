/*
 * The square's native ad delegate, passing its view model and event point unchanged to the base.
 */
package com.melrano.count.app.ui.fragment.square

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class SquareNativeAdDelegate(adsViewModel: AdsViewModel, eventPoint: String) : NativeAdStateDelegate(adsViewModel, eventPoint)
