/*
 * Holds the user on a guide screen until VestGateManager releases the gate. Back presses are only
 * logged, and the enter button opens VipNewActivity with an extra marking this screen as the
 * source. Each resume after the first rechecks the gate, from the cached flag or a fresh fetch,
 * and goMain starts MainActivity and finishes this screen.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityVestForceGuideBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.BehaviorTracker
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestGateManager
import kotlinx.coroutines.launch

/**
 * 首页前强制付费引导页。返回键被忽略；
 * 从其他页面返回时重新检查 VestGateManager，放行后进入 MainActivity。
 */
class VestForceGuideActivity : BaseActivity<ActivityVestForceGuideBinding, BaseViewModel>() {

    private val TAG = "VestForceGuideActivity"
    /**
     * Set by goMain so repeated resumes or a late fetch result cannot open MainActivity twice.
     */
    private var jumped = false
    private var firstResume = true

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun getViewBinding(): ActivityVestForceGuideBinding = ActivityVestForceGuideBinding.inflate(layoutInflater)

    override fun initData() {
        super.initData()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtil.d(TAG, "back ignored: force pay not finished")
            }
        })
    }

    override fun initClick() {
        super.initClick()
        binding.enterButton.setOnClickListener {
            startActivity(Intent(this, VipNewActivity::class.java).apply { putExtra("vest_from_force_guide", true) })
        }
    }

    override fun onResume() {
        super.onResume()
        if (jumped) return
        // 首次 resume 不做放行判断，等待用户点击进入。
        if (firstResume) {
            firstResume = false
            return
        }
        // 已明确无需强制引导时直接进入首页，否则重新拉取后再判断。
        if (VestGateManager.needForceGuide == false) {
            goMain()
            return
        }
        lifecycleScope.launch {
            // A null fetch result leaves the user on this screen until the next resume tries
            // again.
            val stillGated = VestGateManager.fetch() ?: return@launch
            if (!stillGated) goMain()
        }
    }

    /**
     * Guarded again here because both the direct check and the coroutine in onResume can call it.
     */
    private fun goMain() {
        if (jumped) return
        jumped = true
        LogUtil.d(TAG, "gate released, go main")
        BehaviorTracker.track(BehaviorTrigger.AI_FORCE_ENTER_HOME, "userInto", "首页", "", "付费引导图")
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
