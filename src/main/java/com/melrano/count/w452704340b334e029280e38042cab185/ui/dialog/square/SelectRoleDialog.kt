/*
 * Builds one row per role of the scene and keeps three lists aligned by index: roles, their
 * unlocked flags and the row bindings. Row taps and ad buttons go to the listener with the role
 * and its position. The caller reports an unlocked role back through lookAds, and render redraws
 * the rows and the enter button from the flags.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.DialogSelectRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ItemSceneRoleBinding

/**
 * A multi-role scene's roles. A locked role is unlocked by an ad (lookAds, then the dialog's own
 * lookAds marks it); once every role is unlocked the user enters the scene (sure).
 */
class SelectRoleDialog(context: Context, private val scene: MultiSceneData) : Dialog(context) {
    private val binding = DialogSelectRoleBinding.inflate(layoutInflater)
    private var tipListener: TipListener? = null
    private val roles = scene.roles.orEmpty()
    /**
     * Only an explicit false locks a role; null counts as unlocked. Example: flags false and null
     * give [false, true].
     */
    private val unlocked = roles.map { it.unlocked != false }.toMutableList()
    private val rows = mutableListOf<ItemSceneRoleBinding>()

    init {
        setContentView(binding.root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.title.text = scene.sceneName
        binding.desc.text = scene.description
        roles.forEachIndexed { position, role ->
            val row = ItemSceneRoleBinding.inflate(layoutInflater, binding.roleList, true)
            row.name.text = role.aiName
            GlideUtil.loadImage(context, role.avatar, row.avatar)
            // The position is the index into unlocked, so the listener must pass it back unchanged
            // to lookAds.
            row.root.setOnClickListener { tipListener?.role(role, position) }
            row.lookAds.setOnClickListener { tipListener?.lookAds(role, position) }
            rows += row
        }
        binding.sure.setOnClickListener {
            // Dismisses before telling the listener, which gets the whole scene.
            dismiss()
            tipListener?.sure(scene)
        }
        binding.close.setOnClickListener {
            dismiss()
            tipListener?.close()
        }
        render()
    }

    /** The role at [position] was unlocked (by an ad, or for a VIP without one). */
    fun lookAds(dataBean: AIDetailsData?, position: Int) {
        // An out-of-range position is ignored rather than failing.
        if (position !in unlocked.indices) return
        unlocked[position] = true
        render()
    }

    private fun render() {
        rows.forEachIndexed { i, row ->
            row.lookAds.visibility = if (unlocked[i]) View.GONE else View.VISIBLE
            row.state.visibility = if (unlocked[i]) View.VISIBLE else View.GONE
        }
        // Enter is enabled only when every flag is true; with no roles, all() is true, so it
        // starts enabled. Continuing the example, lookAds at position 0 enables it.
        binding.sure.isEnabled = unlocked.all { it }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun show() {
        super.show()
        // Given after super.show(), so a listener set after show() never receives the ad slot.
        tipListener?.showNativeAdView(binding.nativeAdView)
    }

    interface TipListener {
        fun close()
        fun role(dataBean: AIDetailsData?, position: Int)
        fun sure(dataBean: MultiSceneData)
        fun lookAds(dataBean: AIDetailsData?, position: Int)
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }
}
