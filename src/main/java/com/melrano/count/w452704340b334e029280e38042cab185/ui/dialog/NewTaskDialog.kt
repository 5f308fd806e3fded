package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.task.NewTaskItem
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogNewTaskBinding
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemNewTaskBinding

/** The new user's tasks, one row each with its button; a rewarded ad watched for a task goes to adComplet. */
class NewTaskDialog(context: Context, tasks: List<NewTaskItem>) : Dialog(context) {
    private val binding = DialogNewTaskBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        setData(tasks)
    }

    fun setData(tasks: List<NewTaskItem>) {
        binding.taskList.removeAllViews()
        for (task in tasks) {
            val row = ItemNewTaskBinding.inflate(layoutInflater, binding.taskList, true)
            val status = task.taskStatus ?: TODO
            row.title.text = task.title
            row.button.text = if (status == DONE) "已完成" else "去完成"
            row.button.isEnabled = status != DONE
            row.button.setOnClickListener { tipListener?.sure(task.type ?: 0, status) }
        }
    }

    /** A rewarded ad was watched for the ad task; eventId names it to the server once. */
    fun rewardAdComplete(eventId: String) {
        tipListener?.adComplet(eventId)
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun close()
        fun sure(type: Int, taskStatus: String)
        fun adComplet(eventId: String)
    }

    companion object {
        const val TYPE_AD = 1
        const val TYPE_CHAT = 2
        const val TODO = "0"
        const val DONE = "1"
    }
}
