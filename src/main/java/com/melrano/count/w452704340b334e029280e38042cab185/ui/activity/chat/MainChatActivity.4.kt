package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.graphics.RectF
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.extensions.dpToPx
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityMainChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.chat.InspirationSuggestionAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.chat.MainChatAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat.ChatViewModel
import kotlin.math.max

class MainChatActivity : BaseActivity<ActivityMainChatBinding, ChatViewModel>() {
    var aiAdConfigId = ""

    private var mainChatAdapter: MainChatAdapter? = null
    private var inspirationAdapter: InspirationSuggestionAdapter? = null
    private var giftConfigList: GiftConfigData? = null
    private var guideHoleRect: RectF? = null

    companion object
    override fun initData() {
        super.initData()
        aiAdConfigId = intent.getStringExtra("aiAdConfigId") ?: ""
        mainChatAdapter = MainChatAdapter(this, 1)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = mainChatAdapter
        // When the list's bottom edge moves up, as when the keyboard opens, jump to the last
        // message. The post lets the new layout finish first; an empty list is skipped.
        binding.recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) {
                binding.recyclerView.post {
                    val itemCount = mainChatAdapter?.itemCount ?: 0
                    if (itemCount > 0) {
                        binding.recyclerView.scrollToPosition(itemCount - 1)
                    }
                }
            }
        }
        //记录 输入框margin bottom
        val inputAreaParams = binding.bottomInputLayout.layoutParams as ViewGroup.MarginLayoutParams
        // Captured once so that every insets pass adds to the original margins instead of piling
        // onto the last result.
        val originInputAreaBottomMargin = inputAreaParams.bottomMargin
        val topViewParam = binding.topLayout.layoutParams as ViewGroup.MarginLayoutParams
        val originTopMargin = topViewParam.topMargin
        //键盘监听
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            binding.bottomMenu.isVisible = false
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
            binding.inspirationLayout.isVisible = false
            updateMoreMenuIcon()
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val systemBarsHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the part of the IME inset above the navigation bar is added, because the root
            // already gets the bar's height as bottom padding. For example, IME 900 px and bar 48
            // px give 852 px.
            val keyboardHeight = if (imeHeight > systemBarsHeight.bottom) {
                imeHeight - systemBarsHeight.bottom
            } else 0
            binding.bottomInputLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                bottomMargin = originInputAreaBottomMargin + keyboardHeight
            }
            //不包括状态栏高度的padding
            v.updatePadding(
                left = systemBarsHeight.left,
                top = 0,
                right = systemBarsHeight.right,
                bottom = systemBarsHeight.bottom,
            )
            // The status bar height goes into the top margin rather than root padding, so the root
            // keeps zero top padding.
            binding.topLayout.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = originTopMargin + systemBarsHeight.top
            }
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.getUndoneCount(aiAdConfigId)
        requestCustomRoleListIfNeeded()
        inspirationAdapter = InspirationSuggestionAdapter { msg ->
            sendMessageDirectly(msg)
            binding.inspirationLayout.isVisible = false
            binding.inspiration.setImageResource(R.drawable.ic_more_send)
        }
        binding.inspirationRecyclerView.layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.inspirationRecyclerView.adapter = inspirationAdapter
        FontManager.applyFont(binding.hotNum)
        FontManager.applyFont(binding.messageInput)
        viewModel.giftConfigList()

        // 首次进入聊天模型弹窗（每天一次，非VIP和VIP分别判断是否弹出新手引导层）
        showChatModelDialogOnFirstEnter()
    }

    private fun showChatModelDialogOnFirstEnter() {
        // VIP and non-VIP users have separate keys, so a change in VIP status can show the guide
        // again the same day.
        val guideKey = if (App.isVIP()) {
            "chat_model_guide_shown_date_vip"
        } else {
            "chat_model_guide_shown_date_normal"
        }
        // 检查是否今日已显示过引导层
        if (isGuideShownToday(guideKey)) {
            return
        }
        binding.root.post {
            if (isFinishing || isDestroyed) return@post
            showChangeModelGuideIfNeeded(guideKey)
        }
    }

    /**
     * 新手引导层
     */
    private fun showChatModelGuideDialogOnce() {
        val guideKey = "chat_model_dialog_shown_date"
        // 检查是否今日已显示过引导层
        if (isGuideShownToday(guideKey)) {
            return
        }
        SpUtil.putString(this, guideKey, todayDate())
        showChatModelGuideDialog()
    }

    private fun showChangeModelGuideIfNeeded(guideKey: String) {
        // Checked again because this runs in a post, after the earlier check.
        if (isGuideShownToday(guideKey)) {
            return
        }
        // Invisible rather than gone, so the overlay is still laid out and its size can be
        // measured before it is shown.
        binding.guideLayout.isInvisible = true
        binding.guideLayout.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val changeModel2 = binding.changeModel2
                // Fires on every layout pass until both views have a real height. Only then is the
                // listener removed; removing it earlier would leave the hole unplaced.
                if (binding.guideLayout.height > 0 && changeModel2.height > 0) {
                    binding.guideLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    val location = IntArray(2)
                    changeModel2.getLocationInWindow(location)
                    val rootLocation = IntArray(2)
                    binding.guideLayout.getLocationInWindow(rootLocation)
                    val targetX = location[0] - rootLocation[0] + changeModel2.width / 2f
                    val targetY = location[1] - rootLocation[1] + changeModel2.height / 2f
                    // The hole is centred on changeModel2 in guideLayout's coordinates. For a
                    // 40×30 px target the radius is 20 px + 8dp.
                    val holeRadius = max(changeModel2.width, changeModel2.height) / 2f + 8.dpToPx()
                    val rect = RectF(
                        targetX - holeRadius,
                        targetY - holeRadius,
                        targetX + holeRadius,
                        targetY + holeRadius
                    )
                    binding.guideMask.setHole(rect)
                    guideHoleRect = rect
                    binding.guideText.apply {
                        measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                        val params =
                            layoutParams as FrameLayout.LayoutParams
                        // 以左侧为锚点，水平按left定位，垂直按bottom定位
                        params.gravity = Gravity.START or Gravity.BOTTOM
                        val leftDistance = targetX - 20.dpToPx()
                        params.leftMargin = leftDistance.toInt()
                        //距离底部 = guideLayout高度 - target顶部Y + 8dp

                        val bottom = binding.guideLayout.height - rect.top
                        // The text sits 8dp above the hole's top edge. With guideLayout 2000 px
                        // high and rect.top 1500, the margin is 500 px + 8dp.
                        params.bottomMargin = bottom.toInt() + 8.dpToPx()
                        layoutParams = params
                    }
                    binding.guideLayout.isVisible = true
                    // The date is saved only after the guide is actually shown, so a guide that
                    // never gets laid out is tried again on the next entry.
                    SpUtil.putString(this@MainChatActivity, guideKey, todayDate())
                }
            }
        })
    }

}
