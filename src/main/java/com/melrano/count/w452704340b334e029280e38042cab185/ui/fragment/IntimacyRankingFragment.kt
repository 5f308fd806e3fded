/*
 * Shows a ranking of users by intimacy with one AI, with the user's own rank, nickname and
 * intimacy value, and a reward-ad button that raises intimacy. Requests go out through
 * IntimacyRankingViewModel and come back through the LiveData observers in initObserver. The
 * observers chain: a featured page result picks an AI id, the AI config result stores
 * aiDetailsData and requests the ranking, and the ranking result fills the header and the adapter.
 * The companion aiId, then MainActivity.aiId, names the AI that reloads, nickname updates and the
 * second reward ad act on. Each reward ad sets a flag in onReward and sends the intimacy request
 * from onAdClose only if that flag is set.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment

import android.text.TextUtils
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.NicknameGenerator
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.RankingData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentIntimacyRankingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.IntimacyRankingAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.IntimacyRankingViewModel

/**
 * BaseFragment builds binding and viewModel from the two overrides below; binding, viewModel and
 * mContext are used by every handler here.
 */
class IntimacyRankingFragment : BaseFragment<FragmentIntimacyRankingBinding, IntimacyRankingViewModel>() {

    /**
     * Null until initData creates it; the safe calls in the observers and in initClick do nothing
     * while it is still null.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null
    private val TAG = "IntimacyRankingFragment"
    /**
     * The last AI config received. Its gender goes to the adapter, with 0 when none has arrived
     * yet. Its id is the target of the intimacyUp reward ad.
     */
    private var aiDetailsData: AIDetailsData? = null
    /**
     * Resolved from App on first use, so every ad delegate in this fragment reports to the same
     * shared AdsViewModel.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentIntimacyRankingBinding {
        return FragmentIntimacyRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> {
        return IntimacyRankingViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // myRankNo is a string and is compared by text. An empty value or "0" shows a fixed label.
        // "1", "2" and "3" show a medal icon instead of text. Any other value, such as "15", is
        // shown as it stands.
        viewModel.rankingResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")

            // Resets the size first because an earlier unranked result leaves the view at 10f.
            // Without this reset, a later "15" would keep the small text.
            binding.tvRankingNumber.setTextSize(15f)
            if (it.myRankNo == "0" || TextUtils.isEmpty(it.myRankNo)) {
                binding.tvRankingNumber.setTextSize(10f)
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "未上榜"
            } else if (it.myRankNo == "1") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
            } else if (it.myRankNo == "2") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
            } else if (it.myRankNo == "3") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
            } else {
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = it.myRankNo.toString()
            }

            // Both intimacy views show the same value; the aiIntimacyAddResult observer overwrites
            // both together.
            binding.intimacy.text = it.myIntimacyValue
            binding.intimacyValue.text = it.myIntimacyValue



            // The list is replaced and then redrawn. Gender comes from aiDetailsData, which the
            // config observer sets before it requests this ranking.
            rankingAdapter?.let { adapter ->
                adapter.setData(it.topList, aiDetailsData?.gender ?: 0)

            }
            rankingAdapter?.notifyDataSetChanged()


        }
        // Each list result opens a new selection dialog. The list is requested only by the
        // selectAi button.
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d(TAG, "intimacyListResult: $it")
            showSelectAIDialog(it)

        }
        viewModel.getAiAdConfigResult.observe(this) {
            LogUtil.d(TAG, "getAiAdConfigResult: $it")
            aiDetailsData = it
            GlideUtil.loadImage(mContext, it.avatar, binding.aiImg)
            binding.aiName.text = it.aiName

            // Ranking is requested only once the AI config has arrived. This means aiDetailsData
            // is already set when the adapter reads its gender. It ranks the AI this config is of.
            viewModel.ranking(it.id.toString(), SpUtil.getInt(mContext, "GENDER", 0))
        }

        // Only a true result reloads the ranking, so the new nickname shows in it; false does
        // nothing. Needs aiId or MainActivity.aiId to be non-null.
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            if (it) {
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiId ?: MainActivity.aiId!!, SpUtil.getInt(mContext, "GENDER", 0))
            }
        }


        // Updates only the two intimacy views from intimacyAfter and does not reload the ranking
        // list. The added amount is passed to the follow-up dialog as text, for example "5".
        viewModel.aiIntimacyAddResult.observe(this) {
            binding.intimacy.text = it.intimacyAfter.toString()
            binding.intimacyValue.text = it.intimacyAfter.toString()
            showAginUnlockDialog(it.intimacyAdd.toString())

        }

        // An empty nickname falls back to a name generated from App.userInfo's id. The same
        // generated value goes to both views, so the header and the list header match.
        viewModel.userInfoDetailResult.observe(this) {
            if (TextUtils.isEmpty(it?.userNickname)) {
                binding.name.text = NicknameGenerator.generate(App.userInfo?.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo?.id)
            } else {
                binding.name.text = it.userNickname
                binding.nickName.text = it.userNickname
            }

            binding.userId.text = "用户ID：${it.userId}"
        }

        // An empty page leaves aiId and the current ranking unchanged. A non-empty page overwrites
        // aiId with its first record, even one chosen earlier in the selection dialog.
        viewModel.contentAiAdConfigPageResult.observe(this) {
            // The first featured AI becomes the current ranking target
            if (it.records.size != 0) {
                aiId = it.records[0]?.id.toString()
                viewModel.getAiAdConfig(it.records[0]?.id.toString())


            }
        }
    }


    /**
     * The adapter must exist before the first ranking result arrives; otherwise the rankingResult
     * observer has nothing to fill.
     */
    override fun initData() {
        super.initData()
        rankingAdapter = IntimacyRankingAdapter(mContext)
        val layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter

        // The climbing button is an animated image; its click handler is set in initClick.
        GlideUtil.loadGif(mContext, R.drawable.ic_rank_climbing, binding.intimacyUp)

        // Sets the default head images before any data arrives.
        setHeadImgByGender()


        // The first load starts from the AI config only. The ranking follows from the
        // getAiAdConfigResult observer. Without any AI yet, the first featured AI is taken.
        (aiId ?: MainActivity.aiId)?.let { viewModel.getAiAdConfig(it) } ?: refresh()

        // The user's own details are requested apart from the AI chain. This does not depend on
        // which AI is chosen.
        viewModel.userInfoDetail()

    }


    override fun initClick() {
        super.initClick()


        // Opens the nickname dialog; the update request is sent only from that dialog's sure
        // callback.
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()
            // Every behaviorAdd call in this file passes the same page and source labels. Only the
            // trigger and the event type (userClick, userInto or userClose) change between calls.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,
                "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,
                BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc, "", "启动页", ""
            )
        }

        binding.intimacyUp.setOnClickListener {
            LogUtil.d(TAG, "intimacyUp---Click")
            // The intimacy request runs from onAdClose below, once the reward arrived. A null
            // aiDetailsData sends the string "null" as the id.
            AdShowManager.showRewardAd(
                requireActivity(),
                object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_RANK_INTIMACY_UP.value,
                    AdIdGenerator.generateIdForAdGroupId(),
                    loadingDialog = (activity as BaseActivity<*, *>).getLoadingDialog()
                ) {
                    // Belongs to this one ad instance, so each click starts from false. Closing
                    // the ad without a valid reward sends no intimacy request.
                    var isComplete = false

                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (isComplete) viewModel.aiIntimacyAdd(aiDetailsData?.id.toString(), "reward_video")
                    }


                    override fun onReward(
                        adEcpmInfo: AdEcpmInfo?,
                        transId: String?,
                        isRewardValid: Boolean,
                        rewardType: Int,
                        extraInfo: Bundle?
                    ) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        // An invalid reward leaves the flag false, so onAdClose skips the request.
                        if (isRewardValid) isComplete = true
                    }
                },
                isVip = false
            )
            // Logged as soon as showRewardAd returns, before the ad has been watched or closed.
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,
                "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,
                BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc, "", "启动页", ""
            )
        }

        binding.selectAi.setOnClickListener {
            // The first argument is empty and the stored gender defaults to 0. The result reaches
            // the intimacyListResult observer, which opens the selection dialog.
            viewModel.intimacyList("", SpUtil.getInt(mContext, "GENDER", 0))
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,
                "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,
                BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc, "", "启动页", ""
            )
        }


        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {

            }

        })

        // Reloads through the config request, whose observer then requests the ranking.
        // finishRefresh runs at once and does not wait for either response. Needs aiId or
        // MainActivity.aiId to be non-null.
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)

            viewModel.userInfoDetail()

            refreshLayout.finishRefresh()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Nothing is reloaded when the fragment is being hidden; work happens only when it becomes
        // visible again.
        if (!hidden) {
            refresh()
            // Uses the aiId at the moment of the call, if any yet. The featured page requested in
            // refresh() may replace it shortly after.
            (aiId ?: MainActivity.aiId)?.let { viewModel.getAiAdConfig(it) }
        }
    }

    private fun setHeadImgByGender() {
        // Sets the same drawable on both head images; no gender value is read here.
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }

    /**
     * Redraws the current list without new data, then asks for page 1 of up to 10 featured AIs for
     * the stored gender. The result observer takes the first record as the new aiId and loads its
     * config and ranking.
     */
    fun refresh() {
        setHeadImgByGender()
        rankingAdapter?.notifyDataSetChanged()
        viewModel.contentAiAdConfigPage(1, 10, SpUtil.getInt(mContext, "GENDER", 0), "featured")
    }

    private fun showChangeAppellationDialog() {
        val dialog = ChangeAppellationDialog(mContext)
        dialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            // Dismisses before sending the update. The result observer shows a toast and reloads
            // the ranking only on success.
            override fun sure(nicknameStr: String?) {
                dialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,
                    "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc, "", "启动页", ""
                )
            }

            override fun close() {
                // Closing the dialog shows an interstitial with the user's VIP state. The reward
                // ads in this file always pass isVip = false.
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) { },
                    isVip = App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,
                    "other", "userClose", "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc, "", "启动页", ""
                )
            }

            // The dialog supplies the container for its bottom native ad; the non-null assertion
            // requires it to pass one.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) { },
                    isVip = App.isVIP()
                )
            }
        })
        dialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,
            "other", "userInto", "排行榜", BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc, "", "启动页", ""
        )
    }

    /**
     * The dialog lists the AIs from intimacyListResult. Confirming one makes it the target for
     * later reloads and reward ads.
     */
    private fun showSelectAIDialog(aiList: List<AIDetailsData>) {
        val dialog = RankSelectAIDialog(mContext, aiList)
        dialog.setTipListener(object : RankSelectAIDialog.TipListener {
            override fun sure(aiId: String?) {
                // Qualified with the class name because the parameter aiId shadows the companion
                // property. Storing it here keeps the choice across instances of this fragment.
                IntimacyRankingFragment.aiId = aiId
                // The ranking is requested here directly and again by the config observer, with
                // the id from the returned config.
                viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
                viewModel.ranking(aiId ?: MainActivity.aiId!!, SpUtil.getInt(mContext, "GENDER", 0))
                dialog.dismiss()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,
                    "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,
                    BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc, "", "启动页", ""
                )
            }
        })
        dialog.show()

    }

    /**
     * Shown after a successful intimacy increase; num is the amount just added. adGroupId is made
     * once per dialog, so repeated lookAds taps share it, while the intimacyUp button makes a new
     * one on each click.
     */
    fun showAginUnlockDialog(num: String) {
        val dialog = AginUnlockDialog(requireActivity(), num)
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        dialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        loadingDialog = (activity as BaseActivity<*, *>).getLoadingDialog()
                    ) {
                        var isComplete = false
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (isComplete) {
                                // Targets aiId or MainActivity.aiId, not aiDetailsData's id as the
                                // intimacyUp button does. The result comes back to
                                // aiIntimacyAddResult, which opens this dialog again.
                                viewModel.aiIntimacyAdd(aiId ?: MainActivity.aiId!!, "reward_video")
                            }
                        }

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            // As in intimacyUp, only a valid reward lets onAdClose send the
                            // intimacy request.
                            if (isRewardValid) isComplete = true
                        }
                    },
                    isVip = false
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,
                    "other", "userClick", "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc, "", "启动页", ""
                )
            }

            override fun close() {
                // Same interstitial and VIP handling as the nickname dialog's close.
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) { },
                    isVip = App.isVIP()
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,
                    "other", "userClose", "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,
                    BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc, "", "启动页", ""
                )
            }
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // Uses the container from this dialog, with a different native ad trigger than the
                // nickname dialog.
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value) { },
                    isVip = App.isVIP()
                )
            }
        })
        dialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,
            "other", "userInto", "排行榜", BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,
            BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc, "", "启动页", ""
        )
    }

    /**
     * Being in the companion, aiId outlives each fragment instance and is read and written by
     * every instance of this class.
     */
    companion object {
        // AI currently shown in the ranking; falls back to MainActivity.aiId when null
        var aiId: String? = null
    }

}
