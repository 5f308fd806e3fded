/*
 * Runs the first guidance step, where the user picks a gender and hobby tags and can then
 * continue, skip, or create a custom role. initData requests tags for the current gender and posts
 * a 5-second fallback that calls login again when a BOX_ID is stored. A login result with a token
 * reloads unlock config, intimacy, tags and user info, and any tag result cancels the fallback and
 * replaces the labels. The custom-role button either opens CreateRoleActivity directly or, when
 * createPermission is false, shows reward ads until createRoleNum of them have been shown and then
 * asks the view model to unlock the role; an unlock success opens creation.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityGuidance1Binding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.PageEventTrack
import com.melrano.count.w452704340b334e029280e38042cab185.manage.TrackPage
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.GuidanceViewModel

class GuidanceActivity1 : BaseActivity<ActivityGuidance1Binding, GuidanceViewModel>() {
    /**
     * Starts at 0, so the first tag request from initData uses server category 2.
     */
    private var gender: Int = 0 // 1 男  0 女
    private var roleAdsNum: Int  = 0  // 看广告的次数
    private var createRoleNum: Int = 1 // 对应后台的广告次数（配置文件）
    /**
     * Indexed by the label view's selected positions in the next button handler, so it must stay
     * in step with the labels shown; the tag observer replaces both together.
     */
    private var hobbyTags: List<GuideHobbyTagV5Data> = emptyList()
    private val adsViewModel by lazy { App.adsViewModel }
    /**
     * Bound to the main looper, so the fallback runnable runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    // 兴趣标签超时未返回时，已有 BOX_ID 则重新登录
    private val hobbyTagsTimeoutRunnable = Runnable {
        val systemInfoData = AppDataManager.systemInfoData
        val ad = systemInfoData?.ad
        val adsId = ad?.id?.toString() ?: "0"
        val boxId = SpUtil.getString(this, "BOX_ID", "") ?: ""
        if (boxId.isNotEmpty()) {
            App.loginViewModel.login(adsId)
        }
    }
    private var createPermission = true // 是否可以直接创建，默认可以创建

    init {
        val config =   AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")
        // Read once when the activity object is constructed, and stays 1 when the config or its
        // adCount is missing.
        createRoleNum = config?.adCount ?: 1
    }

    override fun getViewBinding(): ActivityGuidance1Binding {
        return ActivityGuidance1Binding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<GuidanceViewModel> {
        return GuidanceViewModel::class.java
    }

    /** 服务端性别为 1/2（与本地 gender 1 男 0 女 不同） */
    private fun apiGender(): Int = if (gender == 1) 1 else 2

    override fun initObserver() {
        super.initObserver()

        App.loginViewModel.loginResult.observe(this) {
            // A null result or an empty token triggers no reloads.
            if (it != null && it.token.isNotEmpty()) {
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.guideHobbyTagsByGender(apiGender())
                viewModel.findUserInfo()
            }
        }

        viewModel.guideHobbyTagsByGenderResult.observe(this) { tags ->
            handler.removeCallbacks(hobbyTagsTimeoutRunnable)
            hobbyTags = tags
            binding.labelView.setLabels(tags.map { it.tagName })
            FontManager.applyFont(binding.labelView, 0)
        }

        viewModel.customCreatePermissionResult.observe(this) { activated ->
            if(activated.needUnlock){
                createPermission = false
            }
            else{
                createPermission = true
            }
        }

        viewModel.customRoleUnlockResult.observe(this) { success ->
            if (success) {
                // A false result does nothing, and roleAdsNum is not reset.
                startCreateRole()
            }
        }

    }

    override fun initData() {
        super.initData()
        // Posted only here, so it runs at most once per initData; only a tag result or onDestroy
        // removes it.
        handler.postDelayed(hobbyTagsTimeoutRunnable, 5000L)
        viewModel.guideHobbyTagsByGender(apiGender())
    }

    private fun startCreateRole() {
        val intent = Intent(this, CreateRoleActivity::class.java)
        intent.putExtra("extra_from_guide", true)
        intent.putExtra("extra_guide_gender", gender)
        startActivity(intent)
    }

    override fun initClick() {
        super.initClick()
        // The next button stays disabled until at least one label is selected, and each label
        // click recomputes this.
        binding.nextBtn.isEnabled = false
        binding.labelView.setOnLabelClickListener { _, _, _ ->
            val selects = binding.labelView.selectLabels
            binding.nextBtn.isEnabled = selects.size > 0
        }

        binding.jumpBtn.setOnClickListener {
            // Skipping stores gender 0 and marks guidance as done whatever the user selected, and
            // it does not finish this activity.
            SpUtil.putInt(this, "GENDER", 0)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(0, null, "", "", 1)
            startActivity(Intent(this, MainActivity::class.java))
        }

        binding.nextBtn.setOnClickListener {
            val selects = binding.labelView.selectLabels
            // Maps selected positions to tag ids; for example, positions [0, 2] give the ids of
            // the first and third loaded tags.
            val tagIds: ArrayList<Long> = ArrayList(selects.map { hobbyTags[it].id })
            PageEventTrack.track(
                TrackPage.MORE,
                BehaviorTrigger.PAGE_EVENT_MORE_TAG_SELECT,
                "other",
                extra = "tag_id=${tagIds.joinToString(",")};category=${apiGender()}",
            )
            val intent = Intent(this, GuidanceActivity2::class.java)
            intent.putExtra("gender", gender)
            intent.putExtra("tagIds", tagIds)
            startActivity(intent)
        }

        binding.hobbyImg.setOnClickListener {
            // If direct creation is allowed, no ad is shown.
            if(createPermission){
                startCreateRole()
                return@setOnClickListener
            }
            // Generated on each tap, and the same id is later passed to customRoleUnlock.
            val adsId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value,
                adsId,
                false,
                0,
                loadingDialog = getLoadingDialog(),
                onShowSuccess = {
                    roleAdsNum = roleAdsNum + 1
                    if(roleAdsNum >= this.createRoleNum){
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_SQUARE_EVENT.value,
                            "other",
                            "other",
                            "广场页面",
                            BehaviorTrigger.AI_SQUARE_EVENT.desc,
                            BehaviorTrigger.AI_SQUARE_EVENT.desc,
                            "自创角色解锁成功",
                            "首页",
                            "",
                        )
                        viewModel.customRoleUnlock(adsId)
                    }
                }
            ) {}, false)
        }

        binding.boy.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_true)
            binding.girlImg.setImageResource(R.drawable.ic_girl_false)

            binding.boyText.setTextColor(resources.getColor(R.color.color_796))
            binding.girlText.setTextColor(resources.getColor(R.color.white))
            gender = 1
            // Switching gender fetches tags again without posting a new fallback.
            viewModel.guideHobbyTagsByGender(apiGender())
        }

        binding.girl.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_false)
            binding.girlImg.setImageResource(R.drawable.ic_girl_true)

            binding.boyText.setTextColor(resources.getColor(R.color.white))
            binding.girlText.setTextColor(resources.getColor(R.color.color_796))
            gender = 0
            viewModel.guideHobbyTagsByGender(apiGender())

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so createPermission is refreshed after the user returns from other
        // screens.
        viewModel.customCreatePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the pending fallback so it cannot call login after the activity is destroyed.
        handler.removeCallbacks(hobbyTagsTimeoutRunnable)
    }
}
