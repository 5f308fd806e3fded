package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogFeedbackBinding

/** The wish-and-feedback dialog: the role, the scene and the celebrity the user would like, all three required. */
class FeedbackDialog(context: Context) : Dialog(context) {
    private val binding = DialogFeedbackBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        binding.sure.setOnClickListener {
            val people = binding.people.text.toString().trim()
            val scene = binding.scene.text.toString().trim()
            val halloffame = binding.halloffame.text.toString().trim()
            if (people.isEmpty() || scene.isEmpty() || halloffame.isEmpty()) {
                ToastUtil.showMessage("请填写完整后提交")
                return@setOnClickListener
            }
            dismiss()
            tipListener?.sure(people, scene, halloffame)
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun close()
        fun sure(peopleStr: String, sceneStr: String, halloffameStr: String)
    }
}
