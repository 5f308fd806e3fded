/*
 * Lists candidates for a story's role slot as inline rows. The first entry is the user and gets a
 * suffix on its name. Every tap reports the role and its actor type to the listener, then closes
 * the dialog.
 */
package com.melrano.count.app.ui.dialog.square

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.melrano.count.app.R
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.databinding.DialogAddRoleToSceneBinding
import com.melrano.count.app.databinding.ItemHaremRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil

/**
 * Who plays a story's role slot: the first entry is the user (actorType "USER"), the rest are AIs
 * ("AI"). A tap hands the pick to the listener and closes the dialog.
 */
class AddRoleToSceneDialog(context: Context, roles: MutableList<AIDetailsData>) : Dialog(context) {
    private val binding = DialogAddRoleToSceneBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        roles.forEachIndexed { position, role ->
            val actorType = if (position == 0) "USER" else "AI"
            val row = ItemHaremRoleBinding.inflate(layoutInflater, binding.roles, true)
            // Only the first row gets the create_plot_me text appended to its name.
            row.name.text = if (position == 0) role.aiName + context.getString(R.string.create_plot_me) else role.aiName
            if (!role.avatar.isNullOrBlank()) GlideUtil.loadCircleImage(context, role.avatar, row.avatar)
            row.root.setOnClickListener {
                // The listener runs before dismiss, so it acts while the dialog is still showing.
                tipListener?.onItemClick(role, actorType)
                dismiss()
            }
        }
        binding.close.setOnClickListener { dismiss() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun onItemClick(dataBean: AIDetailsData?, actorType: String?)
    }
}
