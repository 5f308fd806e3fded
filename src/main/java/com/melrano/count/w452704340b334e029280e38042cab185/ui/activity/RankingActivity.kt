/*
 * Shows an intimacy leaderboard for one AI character, along with the user's own rank, nickname and
 * intimacy, and lets the user rename themselves, switch character, or watch reward videos to raise
 * intimacy. Requests go through IntimacyRankingViewModel, and their results come back as LiveData
 * observed in initObserver. Some observers chain further requests: the AI config result stores
 * aiDetailsData and then asks for the ranking, so the adapter receives that character's gender.
 * aiAdConfigId is the shared key for config, ranking and intimacy requests, and it is replaced
 * when a character is picked. Each granted intimacy increase opens AginUnlockDialog, whose extra
 * video feeds back into the same observer.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.NicknameGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.RankingData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityRankingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.IntimacyRankingAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.IntimacyRankingViewModel

/**
 * 排行榜Activity
 */
class RankingActivity : BaseActivity<ActivityRankingBinding, IntimacyRankingViewModel>() {

    private val TAG = "RankingActivity"
    /**
     * Character id used by every config and ranking request; first read from the launching intent
     * in initData, then overwritten by the select dialog.
     */
    var aiAdConfigId: String = ""
    /**
     * Null until initData builds it, so the ranking observer and the item-listener setup go
     * through safe calls.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null
    /**
     * Null until getAiAdConfigResult arrives; until then the adapter gets gender 0 and the first
     * reward video sends its id as text.
     */
    private var aiDetailsData: AIDetailsData? = null

    // --------------------------------------------------------------------------------
    // 广告 ViewModels
    // --------------------------------------------------------------------------------

    /**
     * 获取广告视图模型
     */
    private val adsViewModel: AdsViewModel by lazy {
        // Reuses the application-wide ads view model rather than creating one per activity, so
        // every ad delegate below shares it.
        App.adsViewModel
    }

    override fun getViewBinding(): ActivityRankingBinding = ActivityRankingBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> = IntimacyRankingViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // Runs for each ranking response, including the ones triggered after config loads, after a
        // nickname update and after a character is picked.
        viewModel.rankingResult.observe(this) { data ->
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $data")
            // Resets the size on every update because the unranked branch shrinks it to 10f;
            // without this a later real rank would keep the small text.
            binding.tvRankingNumber.textSize = 15f

            // Rank is a string: "0" or empty means not on the list, "1" to "3" swap the number for
            // a medal icon, and anything else is shown as plain text, e.g. "7" hides the icon and
            // shows "7".
            if (data.myRankNo == "0" || TextUtils.isEmpty(data.myRankNo)) {
                binding.tvRankingNumber.textSize = 10f
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "未上榜"
            } else if (data.myRankNo == "1") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
            } else if (data.myRankNo == "2") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
            } else if (data.myRankNo == "3") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
            } else {
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "" + data.myRankNo
            }
            // Both intimacy labels show the same value and are updated together again by
            // aiIntimacyAddResult.
            binding.intimacy.text=data.myIntimacyValue
            binding.intimacyValue.text=data.myIntimacyValue

            // The whole list is replaced and redrawn; gender comes from the last loaded character
            // and falls back to 0.
            rankingAdapter?.setData(data.topList,aiDetailsData?.gender?:0)
            rankingAdapter?.notifyDataSetChanged()
        }

        // Fired by the selectAi click; each response opens a fresh selection dialog with the
        // returned characters.
        viewModel.intimacyListResult.observe(this) { data ->
            LogUtil.d(TAG, "intimacyListResult: $data")
            showSelectAIDialog(data)
        }

        // aiDetailsData must be stored before ranking is requested so that the ranking observer
        // passes this character's gender to the adapter.
        viewModel.getAiAdConfigResult.observe(this) { data ->
            LogUtil.d(TAG, "getAiAdConfigResult: $data")
            aiDetailsData = data
            GlideUtil.loadImage(this, data.avatar, binding.aiImg)
            binding.aiName.text = data.aiName
            // The ranking is requested only after the config arrives, so every getAiAdConfig call
            // (initData, onResume, refresh, selection) also refreshes the list; the user's gender
            // is read from stored preferences with default 0.
            viewModel.ranking(aiAdConfigId,  SpUtil.getInt(this,"GENDER",0))
        }

        viewModel.userInfoUpdateResult.observe(this) { data ->
            LogUtil.d(TAG, "userInfoUpdateResult: $data")
            // Only a true result shows the "changed, awaiting review" toast and reloads the
            // ranking so the new name can appear; false is ignored silently.
            if(data){
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiAdConfigId,  SpUtil.getInt(this,"GENDER",0))
            }
        }

        // Result of a granted reward: intimacyAfter is the new total shown in both labels, while
        // intimacyAdd is the gain passed to the follow-up dialog.
        viewModel.aiIntimacyAddResult.observe(this) { data ->
            binding.intimacy.text = "${data.intimacyAfter}"
            binding.intimacyValue.text = "${data.intimacyAfter}"
            // Every successful increase, whether from the first video or the dialog's extra video,
            // opens another AginUnlockDialog, so the user can keep claiming one video at a time.
            showAginUnlockDialog("${data.intimacyAdd}")
        }

        viewModel.userInfoDetailResult.observe(this) { data ->
            if (TextUtils.isEmpty(data?.userNickname)) {
                binding.name.text = NicknameGenerator.generate(App.userInfo?.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo?.id)
            } else {
                binding.name.text = data.userNickname
                binding.nickName.text = data.userNickname
            }
            // The user id label is set in both cases.
            binding.userId.text="用户ID："+data.userId
        }
    }

    // --------------------------------------------------------------------------------
    // 初始化
    // --------------------------------------------------------------------------------

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // Built with a string template, so a missing extra becomes the text "null" rather than a
        // Kotlin null.
        aiAdConfigId = "${intent.getStringExtra("aiAdConfigId")}"
        // The adapter is created and attached here, before the first ranking response can reach
        // it.
        rankingAdapter = IntimacyRankingAdapter(this)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter
        //加载gif
        GlideUtil.loadGif(
            this,
            R.drawable.ic_rank_climbing,
            binding.intimacyUp
        )
        // Both avatar views get the same default drawable; no gender value is read here.
        setHeadImgByGender()
        // Starts the config → ranking chain; user details load in parallel and fill only the name
        // and id labels.
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.userInfoDetail()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            this.finish()
        }
        //修改昵称
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()
            // Each click reports the trigger's value and its description (passed twice) together
            // with fixed page and source labels.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value, "other", "userClick", "排行榜",
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc, "", "启动页", ""
            )
        }
        //看激励视频提升亲密度
        binding.intimacyUp.setOnClickListener {
            LogUtil.d("IntimacyRankingFragment","intimacyUp---Click")
            // A new group id is made for each click, so each reward ad shown from here has its own
            // id.
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // The intimacy increase is requested from onAdClose, once the reward arrived. If
            // aiDetailsData is not loaded yet, the id sent is the text "null".
            AdShowManager.showRewardAd(
                this,
                object : RewardAdStateDelegate(
                    adsViewModel, AdTrigger.AI_RANK_INTIMACY_UP.value, adGroupId,
                    false, 0, getLoadingDialog()
                ){
                    // Lives on this one delegate object, so every click starts with false and a
                    // previous video's reward cannot carry over.
                    var isComplete = false

                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        // Closing without a valid reward leaves isComplete false, so nothing is
                        // requested.
                        if (isComplete) viewModel.aiIntimacyAdd("${aiDetailsData?.id}","reward_video")
                    }

                    override fun onReward(
                        adEcpmInfo: AdEcpmInfo?,
                        transId: String?,
                        isRewardValid: Boolean,
                        rewardType: Int,
                        extraInfo: Bundle?
                    ) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        // Only a valid reward marks completion; an invalid callback leaves the
                        // flag unchanged.
                        if (isRewardValid) {
                            this.isComplete = true
                        }

                    }
                }, false
            )

            // Reported as soon as the ad is requested, whether or not the video is watched.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value, "other", "userClick", "排行榜",
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc, "", "启动页", ""
            )
        }


        binding.selectAi.setOnClickListener {
            // The list request uses an empty first argument and the stored gender; its result
            // opens the selection dialog through intimacyListResult.
            viewModel.intimacyList("",SpUtil.getInt(this,"GENDER",0))
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value, "other", "userClick", "排行榜",
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc, "", "启动页", ""
            )
        }

        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {
            }
        })

        // Refresh re-runs the config → ranking chain and user details; the spinner is stopped
        // right away, not when the data arrives.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getAiAdConfig(aiAdConfigId)
            viewModel.userInfoDetail()
            it.finishRefresh()
        }
    }

    // --------------------------------------------------------------------------------
    // Lifecycle overrides
    // --------------------------------------------------------------------------------
    override fun onResume() {
        super.onResume()
        // Reloads config, and through it the ranking, every time the screen returns to the
        // foreground.
        viewModel.getAiAdConfig(aiAdConfigId)
    }

    private fun setHeadImgByGender() {
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }

    /**
     * 显示修改昵称提示
     */
    private fun showChangeAppellationDialog() {
        // A new dialog is built on each click; the listener below ties its buttons to ads, the
        // update request and tracking.
        val dialog = ChangeAppellationDialog(this)
        dialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            override fun close() {
                // Closing the rename dialog asks for an interstitial, passing the current VIP
                // state through to AdShowManager.
                AdShowManager.showIntersAd(
                    this@RankingActivity,
                    object : IntersAdStateDelegate(
                        adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null,
                        true
                    ) {},
                    App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value, "other",
                    "userClose", "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc, "", "启动页", ""
                )
            }

            override fun sure(nicknameStr: String?) {
                // The dialog is dismissed before the request; the result is handled by
                // userInfoUpdateResult, which reloads the ranking on success.
                dialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value, "other", "userClick", "排行榜",
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc, "", "启动页", ""
                )
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // The dialog must supply a non-null container, since the !! throws otherwise.
                AdShowManager.showNativeAd(
                    this@RankingActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {},
                    App.isVIP()
                )
            }
        })
        // The show event is reported after the dialog is on screen.
        dialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value, "other", "userInto", "排行榜",
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc, "", "启动页", ""
        )
    }

    /**
     * 显示选择AI弹窗
     */
    private fun showSelectAIDialog(data: List<AIDetailsData>) {
        // The list shown is exactly the data from intimacyListResult.
        val dialog = RankSelectAIDialog(this,data)
        dialog.setTipListener(
            object : RankSelectAIDialog.TipListener {
            override fun sure(aiId: String?) {
                // The picked id becomes the shared key, so later refreshes, onResume and extra
                // reward videos use this character.
                aiAdConfigId = aiId ?: ""
                viewModel.getAiAdConfig(aiId ?: aiAdConfigId)
                // Ranking is requested here directly and also again by the config observer once
                // the new config arrives.
                viewModel.ranking(aiId ?: aiAdConfigId,  SpUtil.getInt(this@RankingActivity,"GENDER",0))
                dialog.dismiss()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value, "other", "userClick",
                    "排行榜",
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc, "", "启动页", ""
                )
            }
            })
        dialog.show()
    }

    /**
     * 显示再次领取弹窗
     * @param num 增加的亲密度
     */
    fun showAginUnlockDialog(num: String) {
        //生成广告组id
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        // Shows the intimacy gained; adGroupId above is made once per dialog, so every extra video
        // from it shares that id.
        val dialog = AginUnlockDialog(
            this,
            num
        )
        dialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun close() {
                // Closing this dialog asks for an interstitial with the same trigger as the rename
                // dialog, but reports its own close event.
                AdShowManager.showIntersAd(
                    this@RankingActivity,
                    object : IntersAdStateDelegate(
                        adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null,
                        true
                    ) {},
                    App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value, "other",
                    "userClose", "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc, "", "启动页", ""
                )
            }

            // Offers one more reward video; a completed one calls aiIntimacyAdd, whose observer
            // updates the labels and opens a new dialog of this kind.
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@RankingActivity,
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        false,
                        0,
                        getLoadingDialog()
                        ) {
                        // Set only by a valid onReward on this delegate, so each extra video
                        // starts incomplete.
                        var isComplete = false

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Unlike the first video, which sends aiDetailsData's id, this path
                            // sends the current aiAdConfigId.
                            if (isComplete) {
                                //完成
                                viewModel.aiIntimacyAdd(aiAdConfigId,"reward_video")
                            }
                        }

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(
                                adEcpmInfo,
                                transId,
                                isRewardValid,
                                rewardType,
                                extraInfo
                            )
                            if (isRewardValid) {
                                this.isComplete = true
                            }
                        }
                    }, false
                )

                // The click is reported when the video is requested, not when it is completed.
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value, "other",
                    "userClick", "排行榜",
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc, "", "启动页", ""
                )
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // As with the rename dialog, a null container throws; the ad uses this dialog's
                // own native trigger.
                AdShowManager.showNativeAd(
                    this@RankingActivity,
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value) {},
                    App.isVIP()
                )
            }
        })
        dialog.show()
        // Reported after show(), once for each dialog opened, including the ones chained from
        // extra videos.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value, "other", "userInto", "排行榜",
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc, "", "启动页", ""
        )
    }




}
