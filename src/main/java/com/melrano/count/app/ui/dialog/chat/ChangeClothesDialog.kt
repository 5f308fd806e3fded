/*
 * Shows one button per album outfit, in album order. A pick calls select with that album and
 * leaves the dialog open, so the caller closes it with dismissForSelect. The close button
 * dismisses first and then calls close. On each show, the ad slot is handed to showNativeAdView.
 */
package com.melrano.count.app.ui.dialog.chat

import android.content.Context
import android.widget.FrameLayout
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.PlainDialog

/** The role's outfits from the private album; picking one asks the caller to put it on. */
class ChangeClothesDialog(context: Context, albums: List<AlbumListData>) : PlainDialog(context) {
    private var tipListener: TipListener? = null

    init {
        text("换装", 18f)
        // Labels count from 1, so the third album in the list becomes outfit 3.
        albums.forEachIndexed { i, album -> button("装扮 ${i + 1}") { tipListener?.select(album) } }
        button("关闭") { dismiss(); tipListener?.close() }
        addAdSlot()
        setOnShowListener { tipListener?.showNativeAdView(adSlot) }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    /** Closes after a pick, without telling the listener of a close. */
    fun dismissForSelect() = dismiss()

    interface TipListener {
        fun close()
        fun select(data: AlbumListData)
        fun showNativeAdView(nativeAdView: FrameLayout)
    }
}
