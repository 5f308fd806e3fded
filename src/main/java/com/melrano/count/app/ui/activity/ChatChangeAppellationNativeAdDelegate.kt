/*
 * Only forwards the model and scene name to NativeAdStateDelegate, adding no behaviour of its own.
 */
package com.melrano.count.app.ui.activity

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatChangeAppellationNativeAdDelegate(model: AdsViewModel, sceneName: String): NativeAdStateDelegate(model, sceneName) {
}
