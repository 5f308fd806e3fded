/*
 * Shows a role's sleep story in a dialog that back and outside taps cannot close. Only the close
 * button dismisses it, and the play button asks the listener to voice the text.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.harem

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogSleepBinding

/** The sleep story a role tells: its text, read aloud on request. */
class SleepDialog(context: Context, data: HaremSleepUnlockData) : Dialog(context) {
    private val binding = DialogSleepBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setCancelable(false)
        binding.aiName.text = data.aiName
        binding.content.text = data.content
        // Leaves the dialog open, so the story stays readable while it is voiced; the same text
        // shown above is passed.
        binding.playVoice.setOnClickListener { tipListener?.playVioce(data.content) }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun playVioce(content: String?)
        fun close()
    }
}
