/*
 * initData loads the user, the seed_plan banner and the seed home once, and onResume reloads the
 * user's submissions, so a post made in PostUpdateActivity shows on return. Each LiveData result
 * rewrites its own view. Tapping an approved record calls seedClaim, whose result toasts the coins
 * and reloads the list. Errors from any call land in one errorState toast.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.widget.TextView
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityPostBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.PostUpdateActivity
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SeedPlanViewModel

/** The seed plan (种草官计划): its rules and banner, the user's submissions and their rewards; posting opens PostUpdateActivity. */
class PostActivity : BaseActivity<ActivityPostBinding, SeedPlanViewModel>() {
    override fun getViewBinding() = ActivityPostBinding.inflate(layoutInflater)
    override fun getViewModelClass() = SeedPlanViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        viewModel.findUserInfo()
        viewModel.bannerList("seed_plan")
        viewModel.seedHome()
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the page, including the first show after initData.
        viewModel.seedSubmissionMine()
    }

    override fun initObserver() {
        viewModel.userInfoResult.observe(this) { binding.user.text = it.nickname }
        viewModel.seedHomeResult.observe(this) {
            binding.title.text = it.title
            binding.rule.text = "${it.rule}（每条奖励 ${it.rewardCoin} 心动币）"
        }
        // Only the first banner's jumpUrl is shown. An empty list leaves the text empty.
        viewModel.bannerListResult.observe(this) { binding.banner.text = it.firstOrNull()?.jumpUrl.orEmpty() }
        viewModel.seedMineResult.observe(this) { data ->
            binding.records.removeAllViews()
            data.records.orEmpty().forEach { record ->
                binding.records.addView(TextView(this).apply {
                    /**
                     * Only APPROVED rows get a click. Every other status is labelled as claimed
                     * and is inert.
                     */
                    val claimable = record.status == "APPROVED"
                    text = "投稿 #${record.id}  " + if (claimable) "点击领取奖励" else "已领取"
                    setPadding(0, 16, 0, 16)
                    if (claimable) setOnClickListener { viewModel.seedClaim(record.id) }
                })
            }
        }
        viewModel.seedClaimResult.observe(this) {
            ToastUtil.showMessage("领取成功，+${it.rewardCoin}心动币")
            // Reloading re-labels the claimed row.
            viewModel.seedSubmissionMine()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.btnPost.setOnClickListener { startActivity(Intent(this, PostUpdateActivity::class.java)) }
    }
}
