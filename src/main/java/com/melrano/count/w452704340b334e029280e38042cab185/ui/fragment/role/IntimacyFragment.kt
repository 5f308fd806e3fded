/*
 * Gives three actions for a character's intimacy: watch a reward ad, open the VIP screen, or open
 * chat. The ad path logs behavior events, then shows the ad through AdShowManager with a
 * RewardAdStateDelegate. Its success lambda calls HomeViewModel.intimacyBoostByAd with aiId and
 * the generated ad-group id. The result LiveData, observed in initObserver, then invokes
 * onIntimacyBoostSuccess, a callback the host assigns. aiId and aiName are read from the arguments
 * in initData and appended as "-aiId-aiName" to every logged event text.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentIntimacyBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.HomeViewModel

class IntimacyFragment : BaseFragment<FragmentIntimacyBinding, HomeViewModel>() {

    private val TAG = "IntimacyFragment"

    /**
     * These are public and can be set directly. initData still overwrites both with the argument
     * values, or "" when a key is missing, whenever arguments are present.
     */
    var aiId: String = ""
    var aiName: String = ""

    //亲密度提升成功后的回调
    var onIntimacyBoostSuccess: (() -> Unit)? = null

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"
        /**
         * Both values are kept in the arguments bundle, so initData can read them back after the
         * system recreates the fragment.
         */
        fun newInstance(
            aiId: String,
            aiName: String = ""
        ): IntimacyFragment {
            return IntimacyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    //广告实例
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentIntimacyBinding {
        return FragmentIntimacyBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass() = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // The emitted value is only logged and is not inspected. Any emission triggers the
        // callback, and if no callback has been assigned, nothing further happens.
        viewModel.intimacyBoostByAdResult.observe(this) {
            Log.d(TAG, "intimacyBoostByAdResult: $it")
            onIntimacyBoostSuccess?.invoke()
        }
    }


    override fun initData() {
        super.initData()
        arguments?.let {
            aiId = it.getString(ARG_AI_ID, "")
            aiName = it.getString(ARG_AI_NAME, "")
        }
        // These fonts are applied in initData, where binding is already in use, using index 2 for
        // all three button labels.
        FontManager.applyFont(binding.lookAdsText, 2)
        FontManager.applyFont(binding.openVipText, 2)
        FontManager.applyFont(binding.chatText, 2)
    }


    override fun initClick() {
        super.initClick()
        //激励广告
        binding.lookAds.setOnClickListener {
            /****  添加用户行为：用户点击事件开始  ****/
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击观看视频-" + aiId + "-" + aiName,
                "启动页",
                ""
            )
            /****  添加用户行为：用户点击事件结束  ****/
            val adId = AdIdGenerator.generateIdForAdGroupId()//广告组ID

            // adId is generated once per click. The same value goes to the delegate and to
            // intimacyBoostByAd, so the boost request names the ad group the ad was shown under.
            // The host activity must be a BaseActivity, because its loadingDialog is passed in;
            // any other host makes the cast throw. The "ad shown" event is logged right after
            // showRewardAd returns, not from an ad callback, so it is recorded on every click.
            AdShowManager.showRewardAd(
                requireActivity(),
                object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_ROLE_CENTER_UP_INTIMACY.value,
                    adId,
                    false,
                    0,
                    (activity as BaseActivity<*, *>).loadingDialog,
                    { isSuccess ->
                        /****  添加用户行为：广告激励结果开始  ****/
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁成功-" + aiId + "-" + aiName,
                            "启动页",
                            ""
                        )
                        /****  添加用户行为：广告激励结果结束  ****/
                        viewModel.intimacyBoostByAd(aiId, adId)
                    }
                ) {
                    // super runs first so the delegate's own close handling finishes before a
                    // close without the reward is logged as a failure. The event text carries aiId
                    // and aiName.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        /****  添加用户行为：广告关闭开始  ****/
                        if (!isRewardArrived()) viewModel.behaviorAdd(
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                            "other",
                            "other",
                            "人物详情页",
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                            "亲密度解锁失败-" + aiId + "-" + aiName,
                            "启动页",
                            ""
                        )
                        /****  添加用户行为：广告关闭结束  ****/
                    }
                },
                false
            )

            /****  添加用户行为：广告展示开始  ****/
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "other",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "提升亲密度广告展示-" + aiId + "-" + aiName,
                "启动页",
                ""
            )
            /****  添加用户行为：广告展示结束  ****/
        }
        //开通会员
        binding.openVip.setOnClickListener {
            /****  添加用户行为：用户点击事件开始  ****/
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,
                "other",
                "userClick",
                "人物详情页",
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc,
                "点击开通会员-" + aiId + "-" + aiName,
                "启动页",
                ""
            )
            /****  添加用户行为：用户点击事件结束  ****/
            val context = requireActivity()
            // The click event is logged before the VIP screen starts, and no extras are passed to
            // it.
            context.startActivity(Intent(context, VipNewActivity::class.java))
        }

        //聊天功能
        binding.chat.setOnClickListener {
            // Unlike the other two buttons, this one logs no behavior event.
            val context = requireActivity()
            val intent = Intent(context, MainChatActivity::class.java)
            // The character id is sent under the key "aiAdConfigId", which MainChatActivity must
            // read with that exact name.
            intent.putExtra("aiAdConfigId", aiId)
            context.startActivity(intent)
        }
    }
}
