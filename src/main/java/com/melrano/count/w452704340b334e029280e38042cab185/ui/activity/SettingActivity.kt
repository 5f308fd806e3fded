/*
 * Shows the settings screen. Back closes it, the feedback row opens online customer service
 * through CustomerUtils, and two rows each open WebActivity with a fixed title and one of the two
 * fixed pages below.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.CustomerUtils
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivitySettingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine.SettingViewModel

class SettingActivity : BaseActivity<ActivitySettingBinding,SettingViewModel>() {
    /**
     * Passed to WebActivity as the "url" extra by the personal-information row.
     */
    private val userInfo = "https://userinfo.example/"
    /**
     * Passed to WebActivity as the "url" extra by the third-party sharing row.
     */
    private val thirdParty = "https://thirdparty.example/"
    override fun getViewBinding(): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SettingViewModel> {
        return SettingViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // Applies font style 2 from FontManager to the screen title.
        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.feedbackLayout.setOnClickListener { CustomerUtils.onLineCustomer(this) }
        binding.privacyLayout.setOnClickListener {
            // WebActivity receives its page through the "title" and "url" string extras.
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("title", "APP个人信息收集清单")
            intent.putExtra("url", userInfo)
            startActivity(intent)
        }
        binding.thirdPartyLayout.setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("title", "第三方共享清单")
            intent.putExtra("url", thirdParty)
            startActivity(intent)
        }
    }
}
