/*
 * A native ad state delegate for chat unlock that passes its view model and ad key straight to
 * NativeAdStateDelegate and adds no behaviour of its own.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatUnlockNativeAdDelegate(
    model: AdsViewModel,
    adKey: String
) : NativeAdStateDelegate(
    model,
    adKey
)
