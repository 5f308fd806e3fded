/*
 * Binds a native ad state delegate to the given view model and page id, adding nothing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ShowSignFinishNativeAdDelegate(model: AdsViewModel, pageId: String) : NativeAdStateDelegate(model, pageId)
