/*
 * Shows a paged list of message records. It reloads from page one on every resume and on
 * pull-to-refresh, and appends further pages on load-more. The refresh and load-more listeners,
 * onResume and the intimacy result all request a page from the view model, and the observers set
 * up in initObserver then fill the adapter, update the footer and clear the in-flight flag.
 * pageNo, isRequesting and hasMore are the state these paths share. Reward-ad buttons ask the view
 * model to add intimacy once the reward has arrived; that result refreshes the list and opens a
 * dialog offering another ad.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.message

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.CustomerUtils
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message.MessageRecordData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentMessageBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.FriendActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.MessageAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.IntimacyRankingFragment
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.message.MessageViewModel

class MessageFragment : BaseFragment<FragmentMessageBinding, MessageViewModel>() {

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMessageBinding {
        return FragmentMessageBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }
    private val TAG = "MessageFragment"
    /**
     * One-based number of the page most recently requested: refresh sets it to 1, load-more
     * increments it, and a failed request steps it back.
     */
    private var pageNo = 1
    /**
     * Set just before every messageList call and cleared by the result or error observer, so at
     * most one list request is in flight at a time.
     */
    private var isRequesting = false
    private val pageSize = 10
    /**
     * Checked by the load-more listener before it requests the next page; recomputed from each
     * list result.
     */
    private var hasMore = true
    private lateinit var messageAdapter: MessageAdapter
    /**
     * Empty until lookAds stores the tapped record's id; the dialog's reward callback falls back
     * to other sources when it is blank.
     */
    var currentAiId: String = ""
    private val adsViewModel by lazy {
        App.adsViewModel
    }

    override fun initObserver() {
        super.initObserver()
        // initClick and this observer both use messageAdapter, which initData assigns, so initData
        // has to run before either.
        viewModel.messageListResult.observe(this) { response ->
            isRequesting = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

            val firstPage = pageNo == 1
            if (firstPage) {
                binding.momentRedPoint.isVisible = response.hasMomentUnread
            }

            val messages = response.records
            // Page 1 replaces the whole list, so a refresh discards earlier pages rather than
            // appending to them.
            if (pageNo == 1) {
                messageAdapter.setData(messages)
                messageAdapter.notifyDataSetChanged()
            } else {
                // The start index is taken before addData so the inserted range lines up with the
                // new rows: for example, 10 existing rows plus 10 new ones notify positions 10 to
                // 19.
                val start = messageAdapter.itemCount
                messageAdapter.addData(messages)
                if (messages.isNotEmpty()) {
                    messageAdapter.notifyItemRangeInserted(start, messages.size)
                }
            }

            // With a positive total the count decides: for a total of 23, hasMore stays true at 10
            // and 20 rows and turns false at 23. With a total of 0 or less, a page of 10 implies
            // more may follow, while a page of 7 ends paging.
            val totalLoaded = response.total > 0 && messageAdapter.itemCount >= response.total
            hasMore = when {
                response.total > 0 -> !totalLoaded
                else -> messages.size >= pageSize
            }
            binding.classicsFooter.setNoMoreData(!hasMore)
            // The empty view appears only when the first page is empty; an empty later page hides
            // it, because the rows loaded earlier remain.
            binding.emptyLayout.visibility = if (pageNo == 1 && messages.isEmpty()) View.VISIBLE else View.GONE
        }
        viewModel.errorState.observe(this) {
            // Errors that arrive while no list request is pending are ignored, so they do not
            // change pageNo.
            if (!isRequesting) return@observe
            isRequesting = false
            // Undoes the load-more increment so the next load-more asks for the same page again;
            // page 1 is never decremented.
            if (pageNo > 1) pageNo--
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }
        viewModel.submitUserFeedbackResult.observe(this) { success ->
            if (success) {
                ToastUtil.showMessage("反馈成功")
            }
        }
        // The refresh is skipped if a list request is already pending, but the dialog is shown
        // either way.
        viewModel.aiIntimacyAddResult.observe(this) { response ->
            refreshList()
            // Show a dialog with intimacyAdd value
            showAginUnlockDialog(response.intimacyAdd.toString())
        }
    }

    override fun initData() {
        super.initData()
        setupImmersiveStatusBar()
        // 初始化 RecyclerView
        messageAdapter = MessageAdapter(requireActivity())
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = messageAdapter
        binding.recyclerView.layoutManager = layoutManager
    }

    private fun setupImmersiveStatusBar() {
        // Pads the title bar by the status bar height and returns the insets unconsumed; the
        // padding is only reset when the height differs, which avoids a relayout on every
        // dispatch.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
            if (binding.titleBar.paddingTop != systemBars.top) {
                binding.titleBar.setPadding(0, systemBars.top, 0, 0)
            }
            insets
        }
        // Requests an inset pass so that the listener runs at least once after it is attached.
        ViewCompat.requestApplyInsets(rootView)
    }

    override fun initClick() {
        super.initClick()
        binding.refreshLayout.setOnRefreshListener {
            // A pull that happens while a request is pending only stops the spinner; the pending
            // result will still arrive.
            if (isRequesting) {
                binding.refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            pageNo = 1
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }
        binding.refreshLayout.setOnLoadMoreListener {
            if (isRequesting) {
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            // No request is made once the last page is known; marking no-more-data again keeps the
            // footer in step.
            if (!hasMore) {
                binding.classicsFooter.setNoMoreData(true)
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            pageNo++
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }
        // 设置 item 点击事件监听
        messageAdapter.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MessageRecordData?) {
                // A click on a row without data does nothing.
                if(dataBean == null) return
                val aiId = dataBean.aiId
                val context = requireActivity()
                val intent = Intent(context, MainChatActivity::class.java)
                // The record's aiId goes to the chat screen as a string under the aiAdConfigId
                // key.
                intent.putExtra("aiAdConfigId", "$aiId")
                context.startActivity(intent)
            }

            override fun lookAds(dataBean: MessageRecordData?) {
                // A null record or null aiId leaves currentAiId empty, and the close callback then
                // sends an empty id.
                currentAiId = dataBean?.aiId?.toString().orEmpty()
                val showId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value,
                        showId,
                        false,
                        0,
                        loadingDialog = (activity as BaseActivity<*, *>).getLoadingDialog()
                    ) {
                        override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adInfo, transId)
                            // Intimacy is only added when the ad reports that the reward arrived.
                            // The id is read when the ad closes, so a later lookAds call can
                            // change which id is sent.
                            if (isRewardArrived()) viewModel.aiIntimacyAdd(currentAiId, "reward_video")
                        }
                    }, isVip = false
                )
            }
        })
        // 跳转至朋友圈
        binding.moment.setOnClickListener {
            val context = requireActivity()
            context.startActivity(Intent(context, FriendActivity::class.java))
        }
        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }
        binding.btnFindChat.setOnClickListener {
            (activity as? MainActivity)?.switchToHomeFragment()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshList()
    }

    private fun refreshList() {
        // A call made while any request is pending is dropped, so resuming during a load-more does
        // not reload page one.
        if (isRequesting) return
        pageNo = 1
        isRequesting = true
        viewModel.messageList(pageNo, pageSize)
    }

    /**
     * One showId is generated per dialog and reused by every reward ad started from it.
     */
    fun showAginUnlockDialog(num: String) {
        val showId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(requireActivity(), num)
        dialog.setTipListener(object : AginUnlockDialog.TipListener {
            override fun close() {
                // Show interstitial ad when dialog is closed
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        false,
                        0,
                        null,
                        true
                    ) {}, App.isVIP()
                )
            }

            override fun lookAds() {
                // Show reward ad, then add intimacy once the reward has arrived
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        showId,
                        false,
                        0,
                        loadingDialog = (activity as BaseActivity<*, *>).getLoadingDialog()) {
                        override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adInfo, transId)
                            if (isRewardArrived()) {
                                // If no record id is stored, it falls back to
                                // IntimacyRankingFragment.aiId, then MainActivity.aiId, then an
                                // empty string.
                                val ai = currentAiId.ifBlank {
                                    IntimacyRankingFragment.aiId ?: MainActivity.aiId ?: ""
                                }
                                // When all sources are blank no request is made, so the reward is
                                // shown without adding intimacy.
                                if (ai.isNotBlank()) {
                                    viewModel.aiIntimacyAdd(ai, "reward_video")
                                }
                            }
                        }
                    }, isVip = false
                )
            }

            // The !! below throws if the dialog passes a null container.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object : NativeAdStateDelegate(
                        viewModel = adsViewModel,
                        triggerPoint = AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value
                    ) {},
                    App.isVIP()
                )
            }
        })
        // The dialog is shown only after its listener is attached, so the first callbacks can
        // reach it.
        dialog.show()
    }
}
