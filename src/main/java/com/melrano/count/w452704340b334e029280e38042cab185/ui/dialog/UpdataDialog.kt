/*
 * Fills the update dialog from SystemUpdataData and forwards its two button taps to the listener,
 * which alone decides whether to open the update or close.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.SystemUpdataData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogUpdataBinding

/**
 * The version-update dialog. Only its two buttons act, through UpdataClickListener: neither back
 * nor a touch outside takes it away, so a forced update stays until the app is left.
 */
class UpdataDialog(context: Context, data: SystemUpdataData) : Dialog(context) {
    private val binding = DialogUpdataBinding.inflate(layoutInflater)
    private var clickListener: UpdataClickListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        // A null versionName leaves the title with no version after it.
        binding.title.text = "发现新版本 ${data.versionName.orEmpty()}"
        binding.content.text = data.content
        // Neither button dismisses the dialog. Since it cannot be cancelled either, the listener
        // must call dismiss() whenever it should go away.
        binding.update.setOnClickListener { clickListener?.onClick() }
        binding.close.setOnClickListener { clickListener?.onClose() }
    }

    fun setUpdataClickListener(listener: UpdataClickListener) {
        clickListener = listener
    }

    interface UpdataClickListener {
        fun onClick()
        fun onClose()
    }
}
