/*
 * Collects three required text fields (role, scene and famous person), submits them through the
 * view model, and closes the page on success. While the request runs, the combined text waits in
 * pendingFeedbackContent. The result observer and the error observer each send one tracking event
 * with that text and then clear it, so each submission produces a single success or fail event.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.text.TextUtils

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.LoadingState
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityFeedbackBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.PageEventTrack
import com.melrano.count.w452704340b334e029280e38042cab185.manage.TrackPage
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.FeedbackViewModel

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding, FeedbackViewModel>() {

    /**
     * This is non-blank only between a submit and its first reported outcome; blank means nothing
     * is waiting to be tracked.
     */
    private var pendingFeedbackContent: String = ""

    override fun getViewBinding(): ActivityFeedbackBinding {
        return ActivityFeedbackBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<FeedbackViewModel> {
        return FeedbackViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.loadingState.observe(this) {
            // Other loading states keep the dialog open.
            if (it == LoadingState.Success || it == LoadingState.Error) {
                dismissLoadingDialog()
            }
        }
        viewModel.submitUserFeedbackResult.observe(this) {
            reportFeedbackSubmit(it)
            // A false result is tracked as fail, and the page stays open so the user can try
            // again.
            if (it) {
                ToastUtil.showMessage("反馈成功")
                finish()
            }
        }
        viewModel.errorState.observe(this) {
            if (pendingFeedbackContent.isNotBlank()) {
                reportFeedbackSubmit(false)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        binding.sure.setOnClickListener { submitFeedback() }
    }

    private fun submitFeedback() {
        val roleContent = binding.people.text.toString().trim()
        val sceneContent = binding.scene.text.toString().trim()
        val hofContent = binding.halloffame.text.toString().trim()

        // The checks run in field order and stop at the first empty field, so only one message
        // appears.
        if (TextUtils.isEmpty(roleContent)) {
            ToastUtil.showMessage("请输入您想要的角色")
            return
        }
        if (TextUtils.isEmpty(sceneContent)) {
            ToastUtil.showMessage("请输入您想要的场景")
            return
        }
        if (TextUtils.isEmpty(hofContent)) {
            ToastUtil.showMessage("请输入您想要的名人")
            return
        }

        // Semicolons become full-width commas so the user's text cannot add a separator to the
        // tracking extra, which splits its fields with ';'. For example, 'a;b' becomes 'a，b'.
        // Pipes become spaces.
        pendingFeedbackContent = "角色:$roleContent,场景:$sceneContent,名人:$hofContent"
            .replace(";", "，")
            .replace("|", " ")
        showLoadingDialog()
        viewModel.submitUserFeedback(roleContent, sceneContent, hofContent)
    }

    private fun reportFeedbackSubmit(success: Boolean) {
        if (pendingFeedbackContent.isBlank()) {
            return
        }
        PageEventTrack.track(
            TrackPage.FEEDBACK,
            BehaviorTrigger.PAGE_EVENT_FEEDBACK_SUBMIT,
            behaviorType = "userClick",
            extra = "content=$pendingFeedbackContent;result=${if (success) "success" else "fail"}"
        )
        // Once cleared, a later error or result for the same submission reports nothing.
        pendingFeedbackContent = ""
    }
}
