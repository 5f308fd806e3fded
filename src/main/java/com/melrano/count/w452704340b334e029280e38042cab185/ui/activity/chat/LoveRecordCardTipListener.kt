/*
 * No-op listener for the love record card dialog that places no native ad.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.widget.FrameLayout

import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.LoveRecordCardDialog

class LoveRecordCardTipListener() : LoveRecordCardDialog.TipListener {

    override fun showNativeAdView(nativeAdView: FrameLayout) {}
}
