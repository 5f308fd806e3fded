/*
 * Second onboarding page: it reads the gender and tag ids passed in the intent, and either button
 * saves the gender and a guidance flag, submits the answers through the view model, then opens the
 * main screen and closes. The skip button sends empty texts with the final argument 2, and the
 * next button sends both text fields with 3. The submit result observer also opens the main
 * screen, but only while the page is not already finishing.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityGuidance2Binding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.GuidanceViewModel
import java.util.ArrayList

class GuidanceActivity2 : BaseActivity<ActivityGuidance2Binding, GuidanceViewModel>() {
    private var gender: Int = 0
    private var tagIds: List<Long> = emptyList()

    override fun getViewBinding(): ActivityGuidance2Binding = ActivityGuidance2Binding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<GuidanceViewModel> = GuidanceViewModel::class.java

    /**
     * Any gender other than 1, including the default 0 when no extra arrived, is submitted as 2.
     */
    private fun getSubmitGender(): Int = if (gender == 1) 1 else 2

    override fun initObserver() {
        super.initObserver()
        viewModel.guideSubmitV5Result.observe(this) {
            // The buttons have already opened Main when they finished this page.
            if (isFinishing) return@observe
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun initData() {
        super.initData()
        gender = intent.getIntExtra("gender", 0)
        // Only Long entries of a serialized ArrayList are kept, so a missing extra or another type
        // gives an empty list.
        tagIds = when (val value = intent.getSerializableExtra("tagIds")) {
            is ArrayList<*> -> value.mapNotNull { it as? Long }
            else -> emptyList()
        }
    }

    override fun initClick() {
        super.initClick()
        binding.jumpBtn.setOnClickListener {
            // The raw gender is stored, not the mapped value from getSubmitGender.
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(getSubmitGender(), tagIds, "", "", 2)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        binding.nextBtn.setOnClickListener {
            SpUtil.putInt(this, "GENDER", gender)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(
                getSubmitGender(),
                tagIds,
                binding.characterText.text.toString(),
                binding.hobbyText.text.toString(),
                3
            )
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

}
