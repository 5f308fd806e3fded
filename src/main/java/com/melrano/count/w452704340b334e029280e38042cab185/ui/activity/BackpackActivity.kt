/*
 * Shows avatar frames in a two-column grid and lets the user unequip, equip, buy or open the VIP
 * screen for the selected one. The list loads on every resume and again after each equip or
 * purchase result. Each load refreshes the bottom bar from the adapter's selection. The action
 * button checks the selected frame's using, usable, type and price in the same order that
 * updateBottomBar uses to pick the button label.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.view.View
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityBackpackBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.backpack.AvatarFrameAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.CoinShortRechargeFlow
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.backpack.BackpackViewModel
import androidx.recyclerview.widget.GridLayoutManager
import java.util.UUID

/**
 * 背包界面
 */
class BackpackActivity : BaseActivity<ActivityBackpackBinding, BackpackViewModel>() {

    /**
     * Null until initData runs; if initClick ran first, the item-click listener would never be
     * attached.
     */
    private var avatarFrameAdapter: AvatarFrameAdapter? = null

    override fun getViewBinding(): ActivityBackpackBinding {
        return ActivityBackpackBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BackpackViewModel> {
        return BackpackViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()

        viewModel.avatarFrameListResult.observe(this) { list ->
            avatarFrameAdapter?.setData(list)
            // With no selection, the bottom bar keeps its previous text.
            avatarFrameAdapter?.selectedItem?.let {
                updateBottomBar(it)
            }
        }

        viewModel.equipResult.observe(this) { data ->
            ToastUtil.showMessage(if (data.equipped) "装扮成功" else "已取消装扮")
            // Reloading refreshes each frame's using and usable flags, so the grid and the bottom
            // bar follow the change.
            viewModel.getAvatarFrameList()
        }

        // Short of coins (609): the recharge flow, then the purchase again once the balance covers it.
        viewModel.apiException.observe(this) { e ->
            val frame = avatarFrameAdapter?.selectedItem
            // Each retry after recharge gets a new order id, and the recharge flow receives the
            // selected frame's price as a Long.
            if (e.code == 609 && frame != null) CoinShortRechargeFlow(this) { viewModel.purchaseAvatarFrame(frame.id, UUID.randomUUID().toString()) }.show(frame.price.toLong())
            else ToastUtil.showMessage(e.msg)
        }

        viewModel.purchaseResult.observe(this) { data ->
            ToastUtil.showMessage(if (data.replayed) "该装扮已购买" else "购买成功")
            // A replayed result still triggers a reload, so a frame bought earlier shows as owned.
            viewModel.getAvatarFrameList()
        }
    }

    override fun initData() {
        super.initData()
        avatarFrameAdapter = AvatarFrameAdapter()

        val layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = avatarFrameAdapter
    }

    override fun initClick() {
        super.initClick()

        // 返回按钮
        binding.ivBack.setOnClickListener {
            finish()
        }

        avatarFrameAdapter?.setOnItemClick { item, _ ->
            updateBottomBar(item)
        }

        // 装扮 / 购买按钮
        binding.btnEquip.setOnClickListener {
            val selected = avatarFrameAdapter?.selectedItem
            if (selected == null) {
                ToastUtil.showMessage("请选择头像框")
                return@setOnClickListener
            }
            when {
                // The order of branches matters: a frame that is both in use and usable is
                // unequipped, not equipped again.
                selected.using -> {
                    // 取消装扮当前头像框
                    viewModel.unequipAvatarFrame()
                }
                selected.usable -> {
                    // 选中并使用
                    viewModel.equipAvatarFrame(selected.id)
                }
                // Types 4 and 1 lead to the VIP screen whatever their price, unless the frame is
                // already usable.
                selected.type == 4 || selected.type == 1 -> {
                    // 开通会员
                    val intent = Intent(this, VipNewActivity::class.java)
                    startActivity(intent)
                }
                selected.type == 0 && selected.price > 0 -> {
                    // 购买
                    val userOrderId = UUID.randomUUID().toString()
                    viewModel.purchaseAvatarFrame(selected.id, userOrderId)
                }
                else -> {
                    ToastUtil.showMessage("该装扮暂不可获取")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on resume also picks up changes made on the VIP screen.
        viewModel.getAvatarFrameList()
    }

    private fun updateBottomBar(item: AvatarFrameData) {
        binding.tvDetailName.text = item.name

        // For example, an unowned type 0 frame priced 50 gives true here, so the coin icon shows,
        // the price reads "50心动币" and the button reads "购买".
        val isNeedPurchase = !item.usable && item.type == 0 && item.price > 0
        binding.tvDetailPrice.text = if (item.usable) {
            "已拥有"
        } else {
            when (item.type) {
                1 -> "会员免费"
                2 -> "免费"
                // A type 3 frame with no tag falls back to "限定".
                3 -> item.tag ?: "限定"
                4 -> "开通会员免费使用"
                else -> if (item.price > 0) "${item.price}心动币" else "免费"
            }
        }

        binding.ivDetailCoin.visibility = if (isNeedPurchase) View.VISIBLE else View.GONE

        binding.tvEquip.text = when {
            item.using -> "取消装扮"
            item.usable -> "装扮"
            item.type == 4 || item.type == 1 -> "开通会员"
            item.type == 0 && isNeedPurchase -> "购买"
            else -> "获取"
        }
    }
}
