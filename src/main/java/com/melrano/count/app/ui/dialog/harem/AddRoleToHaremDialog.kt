/*
 * Builds one row per role straight into the dialog's container instead of using an adapter. The
 * empty view shows only when the list is empty. A tap hands the row's view, index and role to the
 * listener, and the dialog stays open.
 */
package com.melrano.count.app.ui.dialog.harem

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.databinding.DialogAddRoleToHaremBinding
import com.melrano.count.app.databinding.ItemHaremRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil

/** The roles the user may bring into the harem; a tap on one hands it to the listener. */
class AddRoleToHaremDialog(context: Context, roles: List<AIDetailsData>) : Dialog(context) {
    private val binding = DialogAddRoleToHaremBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null

    init {
        setContentView(binding.root)
        // Clears the window's default background and makes it full width, with its height
        // following the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.empty.visibility = if (roles.isEmpty()) View.VISIBLE else View.GONE
        roles.forEachIndexed { position, role ->
            val row = ItemHaremRoleBinding.inflate(layoutInflater, binding.roles, true)
            row.name.text = role.aiName
            if (!role.avatar.isNullOrBlank()) GlideUtil.loadCircleImage(context, role.avatar, row.avatar)
            // position is captured per row, so it equals the role's index in roles.
            row.root.setOnClickListener { tipListener?.onItemClick(it, position, role) }
        }
        binding.close.setOnClickListener { dismiss() }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?)
    }
}
