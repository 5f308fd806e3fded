/*
 * Lets the user edit a per-character identity (exclusive name, background persona, role relation)
 * for the character whose id, name and avatar arrive as intent extras. initData loads the stored
 * identity through the view model. The get result and both unlock results all flow into setData,
 * which fills the fields and shows or hides the two lock buttons. Each lock button plays a
 * rewarded ad through AdShowManager, and the ad's onShowSuccess callback sends the matching unlock
 * request. Save checks that the name is not blank, then calls identitySave; its result shows a
 * toast and closes the screen, while behavior events are logged on entry, on clicks and on unlock
 * success or failure.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role

import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.app.common.utils.GradientTextUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IdentitySaveData
import com.melrano.count.app.databinding.ActivityChangeNameBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.app.viewmodel.chat.ChangeNameViewModel

/**
 * Entry, save clicks and unlock outcomes are logged with a name built as
 * "<event>-aiAdConfigId-aiAdConfigName", so these fields must be set in initData before any click
 * can fire.
 */
class ChangeNameActivity : BaseActivity<ActivityChangeNameBinding, ChangeNameViewModel>() {
    private val TAG = "ChangeNameActivity"

    private var aiAdConfigId = ""
    private var aiAdConfigName = ""
    private var aiAdConfigImg = ""
    /**
     * Made once per activity instance, so every role-relation ad watched on this screen, and the
     * final unlock request, share one group id; the persona unlock instead makes a fresh id on
     * each click.
     */
    val adGroupIdRole = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Counts role-relation ads shown in this activity instance only; it starts at 0 again whenever
     * the screen is recreated.
     */
    var num = 0
    var adCount : Int?=null
    init {
        // Read once at construction from the ROLE_RELATION unlock config; one ad when that config
        // is absent.
        adCount = AppDataManager.getUnlockConfigByCode("ROLE_RELATION")?.adCount ?: 1
    }

    /**
     * Comes from the App-wide instance rather than an activity-scoped one, so the ad delegates
     * here report into the same AdsViewModel as the rest of the app.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityChangeNameBinding {
        return ActivityChangeNameBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChangeNameViewModel> {
        return ChangeNameViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Any emission counts as success here; the screen finishes without looking at the payload.
        viewModel.identitySaveResult.observe(this) {
            ToastUtil.showMessage("保存成功")
            finish()
        }
        // Get and both unlocks return the same IdentitySaveData shape, so one setData call redraws
        // the whole form after each of them.
        viewModel.identityGetResult.observe(this) { result ->
            setData(result)
        }
        viewModel.identityUnlockRoleRelationResult.observe(this) { result ->
            setData(result)
        }
        viewModel.identityUnlockBgPersonaResult.observe(this) { result ->
            setData(result)
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // getStringExtra returns null for a missing extra; a missing name or avatar is left empty.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        aiAdConfigName = intent.getStringExtra("aiAdConfigName").orEmpty()
        aiAdConfigImg = intent.getStringExtra("aiAdConfigImg").orEmpty()
        GlideUtil
            .loadImage(this, aiAdConfigImg, binding.avatar)
        // Both titles start with the character name; when the extra is missing they start straight
        // with the fixed suffix.
        binding.nameTitle.text = "$aiAdConfigName"+"对我的专属称呼"
        binding.relationshipTitle.text = "$aiAdConfigName"+"和我的关系"
        LogUtil.d(TAG, "aiAdConfigId: $aiAdConfigId")
        // The stored identity loads asynchronously and reaches setData through identityGetResult.
        viewModel.identityGet(aiAdConfigId)
        viewModel.behaviorAdd(
            behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
            behaviorModule = "other",
            behaviorType = "userInto",
            pageName = "专属身份页",
            behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            name = "专属身份页展示-$aiAdConfigId-$aiAdConfigName",
            referer = "启动页",
            extend = ""
        )
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        binding.button.setOnClickListener {
            // isBlank also rejects a name made only of whitespace; persona and relation are not
            // checked and are sent exactly as typed, including empty.
            if (binding.exclusiveName.text.toString().isBlank()) {
                ToastUtil.showMessage("请输入专属名称")
                return@setOnClickListener
            }
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "专属身份页",
                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                name = "点击保存-$aiAdConfigId-$aiAdConfigName",
                referer = "启动页",
                extend = ""
            )
            // Sends the current text of all three fields in one request, so locked fields go out
            // with whatever text they show.
            viewModel.identitySave(
                aiAdConfigId, binding.exclusiveName.text.toString(),
                binding.bgPersona.text.toString(), binding.roleRelation.text.toString()
            )
        }
        binding.bgPersonaLock.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "专属身份页",
                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                name = "点击背景人设解锁-$aiAdConfigId-$aiAdConfigName",
                referer = "启动页",
                extend = ""
            )
            // A fresh group id per click; the same id goes to the ad delegate and to
            // identityUnlockBgPersona, tying the unlock to that ad.
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // A single onShowSuccess is enough here: the persona unlock request goes out right
            // away, unlike the counted role-relation flow below.
            AdShowManager.showRewardAd(
                activity = this,
                listener = object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_BG_PERSONA.value,
                    adGroupId, loadingDialog = loadingDialog, onShowSuccess = {
                        viewModel.behaviorAdd(
                            behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                            behaviorModule = "other",
                            behaviorType = "other",
                            pageName = "专属身份页",
                            behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            name = "背景人设解锁成功-$aiAdConfigId-$aiAdConfigName",
                            referer = "启动页",
                            extend = ""
                        )
                        viewModel.identityUnlockBgPersona(aiAdConfigId, adGroupId)
                    }) {
                    // super runs first so the delegate's own close handling still happens; only
                    // after that is a close without reward logged as a failed unlock.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()){
                            viewModel.behaviorAdd(
                                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                behaviorModule = "other",
                                behaviorType = "other",
                                pageName = "专属身份页",
                                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                name = "背景人设解锁失败-$aiAdConfigId-$aiAdConfigName",
                                referer = "启动页",
                                extend = ""
                            )
                        }
                    }
                }, isVip = App.isVIP()
            )
        }
        // Unlike the persona flow, this one reuses adGroupIdRole and keeps a running count in num
        // across repeated clicks.
        binding.roleRelationLock.setOnClickListener {
            viewModel.behaviorAdd(
                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                behaviorModule = "other",
                behaviorType = "userClick",
                pageName = "专属身份页",
                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                name = "点击人物关系解锁-$aiAdConfigId-$aiAdConfigName",
                referer = "启动页",
                extend = ""
            )
            // Each closed ad adds one to num and updates the label. The unlock request goes out
            // only once num reaches adCount: with adCount 3, the first two closes show 1/3 and
            // 2/3, and the third sends the request.
            AdShowManager.showRewardAd(
                activity = this,
                listener = object : RewardAdStateDelegate(adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_ROLE_RELATION.value,
                    adGroupIdRole, loadingDialog = loadingDialog, onShowSuccess = {
                        num++
                        binding.tvRoleRelationLock.text="视频解锁（$num/$adCount）"
                        if (num>=adCount!!){
                            // The check is num >= adCount, so an ad shown after the threshold
                            // while the lock is still visible sends the unlock again.
                            viewModel.behaviorAdd(
                                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                behaviorModule = "other",
                                behaviorType = "other",
                                pageName = "专属身份页",
                                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                name = "专属关系解锁成功-$aiAdConfigId-$aiAdConfigName",
                                referer = "启动页",
                                extend = ""
                            )
                            // The server response reaches setData through
                            // identityUnlockRoleRelationResult, and that call hides the lock once
                            // roleRelationUnlocked is true.
                            viewModel.identityUnlockRoleRelation(aiAdConfigId, adGroupIdRole)
                        }
                    }) {
                    // Logs a failed relation unlock when the ad closes without a reward; num is
                    // not changed here, so the count shown stays as it was.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()){
                            viewModel.behaviorAdd(
                                behaviorValue = BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                behaviorModule = "other",
                                behaviorType = "other",
                                pageName = "专属身份页",
                                behaviorDesc = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                behaviorName = BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                name = "专属关系解锁失败-$aiAdConfigId-$aiAdConfigName",
                                referer = "启动页",
                                extend = ""
                            )
                        }
                    }
                }, isVip = App.isVIP()
            )
        }
    }

    /**
     * Only non-null values overwrite the fields, so a null in the result leaves the current text,
     * user edits included, in place; non-null values replace whatever was typed.
     */
    private fun setData(result: IdentitySaveData) {
        // 设置专属名称
        result.exclusiveName?.let {
            binding.exclusiveName.setText(it)
        }

        // 设置背景人设
        result.bgPersona?.let {
            binding.bgPersona.setText(it)
        }

        // 设置角色关系
        result.roleRelation?.let {
            binding.roleRelation.setText(it)
        }

        // 设置背景人设解锁按钮的显示/隐藏
        if (result.bgPersonaUnlocked) {
            binding.bgPersonaLock.visibility = View.GONE
        } else {
            binding.bgPersonaLock.visibility = View.VISIBLE
            // Fixed at 0/1 because one successful ad unlocks the persona.
            binding.tvbgPersonaLock.text = "视频解锁（0/1）"
            GradientTextUtil.applyPinkGradient(binding.tvbgPersonaLock)
        }

        // 设置角色关系解锁按钮的显示/隐藏
        if (result.roleRelationUnlocked) {
            binding.roleRelationLock.visibility = View.GONE
        } else {
            binding.roleRelationLock.visibility = View.VISIBLE
            // The label shows the ads already watched on this screen.
            binding.tvRoleRelationLock.text = "视频解锁（$num/${adCount}）"
            // Applied again after each text change so the gradient covers the new label.
            GradientTextUtil.applyPinkGradient(binding.tvRoleRelationLock)
        }
    }
}
