/*
 * Lists AIs as rows with name and avatar, one row per list entry. Tapping a row passes that AI's
 * id, as text, to the listener.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.rank

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogRankSelectAiBinding
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSelectAiBinding

/** The AIs whose ranking the user can look at; a tap picks one (sure). */
class RankSelectAIDialog(context: Context, list: List<AIDetailsData>) : Dialog(context) {
    private val binding = DialogRankSelectAiBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Each row is inflated straight into the list container, so rows keep list order and an
        // empty list shows no rows.
        list.forEach { ai ->
            val row = ItemSelectAiBinding.inflate(layoutInflater, binding.list, true)
            row.name.text = ai.aiName
            GlideUtil.loadImage(context, ai.avatar, row.avatar)
            // A null id reaches the listener as null. The pick does not dismiss, so the listener
            // closes the dialog.
            row.root.setOnClickListener { tipListener?.sure(ai.id?.toString()) }
        }
        // Close dismisses without telling any listener.
        binding.close.setOnClickListener { dismiss() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun sure(aiId: String?)
    }
}
