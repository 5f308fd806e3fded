package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.content.Context
import android.media.MediaPlayer
import android.widget.ImageView
import android.widget.LinearLayout
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil

/** Plays a gift: its effect picture, and its sound when it has one; a tap closes it. */
class GiftPlayDialog(context: Context, effectUrl: String?, soundUrl: String? = null) : PlainDialog(context) {
    private var player: MediaPlayer? = null

    init {
        val effect = ImageView(context)
        column.addView(effect, LinearLayout.LayoutParams(480, 480))
        GlideUtil.loadImage(context, effectUrl, effect)
        button("关闭") { dismiss() }
        if (!soundUrl.isNullOrBlank()) {
            player = runCatching {
                MediaPlayer().apply { setDataSource(soundUrl); setOnPreparedListener { it.start() }; prepareAsync() }
            }.getOrNull()
        }
        setOnDismissListener { player?.release() }
    }
}
