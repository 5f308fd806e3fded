/*
 * Shows a two-column grid of chat bubble decorations for one role, previews the selected one, and
 * lets the user equip it, buy it, or be sent to membership. The ViewModel loads the list, and each
 * list result refills the adapter and redraws the preview and price row from the adapter's
 * selected item. The dress button picks a path from the item's flags: equip through a scope
 * dialog, buy through a coin dialog, or a membership prompt. pendingEquipCode carries the chosen
 * code across these dialogs, so a purchase result opens the scope dialog for the same code, and a
 * successful equip clears it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityChatBubbleSettingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.ChatBubbleAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.BubbleBuyDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.BubbleScopeDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatBubbleSettingViewModel

/**
 * AI聊天外观 / 聊天气泡装饰页
 *
 * 关键逻辑：
 * 1. 先加载后端数据，再决定页面显示
 * 2. 底部价格区当前策略（价格区始终显示）：
 *    - 使用中：隐藏心动币图标 + “使用中√”
 *    - 已拥有：隐藏心动币图标 + “已拥有”
 *    - 可用且会员可用：隐藏心动币图标 + “会员免费”
 *    - 可用：隐藏心动币图标 + “免费”
 *    - 金币可买：显示心动币图标 + 心动币价格数字
 *    - 其他：隐藏心动币图标 + “会员免费”
 * 3. 预览上方大标题也要根据最新选中项动态更新
 */
class ChatBubbleSettingActivity : BaseActivity<ActivityChatBubbleSettingBinding, ChatBubbleSettingViewModel>() {

    private lateinit var bubbleAdapter: ChatBubbleAdapter

    /**
     * Sent with every list, purchase and equip request, so all three act on the same role.
     */
    private var roleId: Long = 0L

    /** 待购买或待装扮的气泡编码 */
    private var pendingEquipCode: String? = null

    override fun getViewBinding(): ActivityChatBubbleSettingBinding {
        return ActivityChatBubbleSettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatBubbleSettingViewModel> {
        return ChatBubbleSettingViewModel::class.java
    }

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.tvHeaderTitle, 2)
        FontManager.applyFont(binding.tvBottomName, 2)
        FontManager.applyFont(binding.btnDress, 1)
        // The id arrives as a string extra, and a missing or non-numeric value such as "abc"
        // becomes 0L.
        roleId = intent.getStringExtra("aiAdConfigId")?.toLongOrNull() ?: 0L

        bubbleAdapter = ChatBubbleAdapter().apply {
            // A normal tap only redraws the preview and price row; nothing is equipped until the
            // dress button is pressed.
            setOnItemClick { item, _ ->
                renderBubbleSelection(item)
            }
            setOnLockedItemClick {
                showMemberGuideDialog()
            }
        }

        // Nested scrolling is turned off for the grid.
        binding.rvBubble.layoutManager = GridLayoutManager(this, 2)
        binding.rvBubble.isNestedScrollingEnabled = false
        binding.rvBubble.adapter = bubbleAdapter

        viewModel.chatBubbleListResult.observe(this) { list ->
            bubbleAdapter.setData(list)
            // Re-rendering after every refresh keeps the preview and price text in step with the
            // reloaded owned and equipped flags, for example right after a purchase.
            bubbleAdapter.selectedItem?.let { selectedItem ->
                renderBubbleSelection(selectedItem)
            }
        }
        viewModel.purchaseResult.observe(this) {
            ToastUtil.showMessage("购买成功")
            viewModel.chatBubbleList(roleId)
            // pendingEquipCode still holds the code set when the buy dialog opened, so this scope
            // dialog equips exactly the bubble just bought.
            showScopeDialog()
        }
        viewModel.equipResult.observe(this) {
            ToastUtil.showMessage("装扮成功")
            // Cleared so that a later scope confirm without a new dress tap sends nothing.
            pendingEquipCode = null
            viewModel.chatBubbleList(roleId)
        }


        viewModel.chatBubbleList(roleId)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.llGoVip.setOnClickListener {
            startActivity(Intent(this, VipNewActivity::class.java))
        }
        binding.btnDress.setOnClickListener {
            // Nothing happens when no item is selected or its code is blank.
            val selectedItem = bubbleAdapter.selectedItem ?: return@setOnClickListener
            val cosmeticCode = selectedItem.cosmeticCode
            if (cosmeticCode.isNullOrBlank()) {
                return@setOnClickListener
            }
            when {
                // Order matters here. An item that is owned and also priced in COIN goes straight
                // to equipping, never to buying. An item with all three flags false and priceType
                // "COIN" opens the buy dialog, and any other price type shows the membership
                // prompt.
                selectedItem.equipped || selectedItem.usable || selectedItem.owned -> {
                    //装扮中、可用、已拥有的会直接弹作用范围 弹装扮弹框
                    pendingEquipCode = cosmeticCode
                    showScopeDialog()
                }

                //未拥有时 优先判断金币 购买优先
                selectedItem.priceType == "COIN" -> {
                    pendingEquipCode = cosmeticCode
                    showBuyDialog(selectedItem)
                }

                else -> {
                    showMemberGuideDialog()
                }
            }
        }

    }

    private fun renderBubbleSelection(item: ChatBubbleItemData) {
        val aiPreviewUrl = item.aiPreviewImageUrl()
        val userPreviewUrl = item.userPreviewImageUrl()
        if (!aiPreviewUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this, aiPreviewUrl, binding.ivPreviewAi)
        } else {
            // Clearing the drawable keeps the previous selection's image from staying in the
            // reused view.
            binding.ivPreviewAi.setImageDrawable(null)
        }
        // The caption is shown only when there is a preview image to go with it.
        binding.tvPreviewAiText.visibility = if (!aiPreviewUrl.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (!userPreviewUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(this, userPreviewUrl, binding.ivPreviewUser)
        } else {
            binding.ivPreviewUser.setImageDrawable(null)
        }
        binding.tvPreviewUserText.visibility = if (!userPreviewUrl.isNullOrEmpty()) View.VISIBLE else View.GONE

        binding.tvBottomName.text = item.name.orEmpty()
        // Branches are checked top-down, so an item the adapter reports as in use shows 使用中√ even
        // when it is also owned. In the coin branch, a priceCoin of 30 shows "30心动币". Every branch
        // keeps the price row visible.
        when {
            //使用中
            bubbleAdapter.isUsing(item) -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "使用中√"
            }

            item.owned -> {
                //已拥有
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "已拥有"
            }

            //可用免费的  判断是否是会员免费的
            item.usable && item.memberAccessible -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "会员免费"
            }

            item.usable -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.GONE
                binding.tvBottomPrice.text = "免费"
            }

            //未拥有的 心动币购买
            item.priceType == "COIN" -> {
                binding.bottomPriceRow.visibility = View.VISIBLE
                binding.ivBottomCoin.visibility = View.VISIBLE
                binding.tvBottomPrice.text = "${item.priceCoin}心动币"
            }

           else ->{
               //付费特权  未拥有
               binding.bottomPriceRow.visibility = View.VISIBLE
               binding.ivBottomCoin.visibility = View.GONE
               binding.tvBottomPrice.text = "会员免费"
           }
        }
    }

    private fun showBuyDialog(item: ChatBubbleItemData) {
        val dialog = BubbleBuyDialog(this, item.name.orEmpty(), item.priceCoin)
        dialog.setOnConfirm {
            // The code is read when the user confirms, not taken from item, and if it has been
            // cleared, no purchase is sent.
            pendingEquipCode?.let { cosmeticCode ->
                viewModel.purchase(cosmeticCode, roleId)
            }
        }
        dialog.setShowNativeAdView {
            it?.let {
                // The native ad is placed only when the dialog supplies a container, and
                // App.isVIP() is passed along with it.
                AdShowManager.showNativeAd(this,
                    it,
                    object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {

                    },App.isVIP())
            }

        }
        dialog.show()
    }

    private fun showScopeDialog() {
        val dialog = BubbleScopeDialog(this)
        // The scopeType chosen in the dialog is passed through unchanged, and without a pending
        // code the confirm is ignored.
        dialog.setOnConfirm { scopeType ->
            val cosmeticCode = pendingEquipCode ?: return@setOnConfirm
            viewModel.equip(cosmeticCode, scopeType, roleId)
        }
        dialog.show()
    }

    /**
     * Reached both from locked grid items and from unowned, non-coin items on the dress button.
     */
    private fun showMemberGuideDialog() {

        val dialog = TipDialog3(this, "开通会员解锁全部气泡装饰", "开通会员")
        dialog.setTipListener(object : TipDialog3.TipListener {

            override fun confirm() {
                // The dialog is dismissed before the membership page opens.
                dialog.dismiss()
                startActivity(Intent(this@ChatBubbleSettingActivity, VipNewActivity::class.java))
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // As in the buy dialog, a null container means no ad is shown.
                nativeAdView?.let {
                    AdShowManager.showNativeAd(this@ChatBubbleSettingActivity,
                        nativeAdView,object : NativeAdStateDelegate(App.adsViewModel,AdTrigger.AI_TIP_DIALOG_BOTTOM.value){

                        }, App.isVIP())
                }
            }

        })
        dialog.show()

    }
}
