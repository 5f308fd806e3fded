/*
 * Declares a native-ad delegate that forwards its view model and placement string unchanged to
 * NativeAdStateDelegate and adds no behavior.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ColdPalaceNativeAdDelegate internal constructor(
    model: AdsViewModel,
    placement: String
) : NativeAdStateDelegate(model, placement)
