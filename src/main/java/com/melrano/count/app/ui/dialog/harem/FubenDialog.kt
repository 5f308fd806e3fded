/*
 * Shows a text and, when the URL is not null or blank, an image loaded through GlideUtil, with a
 * close control.
 */
package com.melrano.count.app.ui.dialog.harem

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.app.databinding.DialogFubenBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil

/** The limited dungeon has not opened yet: its poster and when it opens. */
class FubenDialog(context: Context, content: String, imageUrl: String?) : Dialog(context) {
    private val binding = DialogFubenBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.content.text = content
        // A null or blank URL leaves the image view as the layout defines it.
        if (!imageUrl.isNullOrBlank()) GlideUtil.loadImage(context, imageUrl, binding.image)
        binding.close.setOnClickListener { dismiss() }
    }
}
