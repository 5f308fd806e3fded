/*
 * Shows records in a two-column grid, loaded page by page through HomeViewModel. pageNo is state
 * shared between the code that makes requests and the observer. Refresh, onHiddenChanged and
 * refresh() reset it to 1, and load-more increments it. The observer uses it to decide whether a
 * result replaces the list or is appended. A tap on an item logs a click stat and a behavior
 * event. It then calls V5UnlockManager.unlock, whose callback opens ChatActivity with the record's
 * id.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RecordsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentRankingBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.app.ui.activity.ChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.RankingAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.home.HomeViewModel

class RankingFragment : BaseFragment<FragmentRankingBinding, HomeViewModel>() {

    private var rankingAdapter: RankingAdapter? = null
    /**
     * Counts load-more gestures for the life of the fragment. Refresh never resets it.
     */
    private var showFeedback = 0
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    private val TAG = "RankingFragment"

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRankingBinding {
        return FragmentRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {

        return HomeViewModel::class.java
    }


    override fun initObserver() {
        super.initObserver()
        viewModel.contentAiAdConfigPageResult.observe(this) {
            LogUtil.d(TAG,  "contentAiAdConfigPageResult: $it")
            // Page 1 replaces the list and later pages append to it, so pageNo must already match
            // the page this result belongs to. A late answer for another page (a load-more
            // overtaken by a refresh) is dropped.
            if (it.current != pageNo) return@observe
            if (pageNo == 1) {
                rankingAdapter?.setData(it.records)
                rankingAdapter?.notifyDataSetChanged()
            } else {
                // The new rows are inserted after the old end. For example, 20 rows and a page of
                // 7 insert rows 20 to 26.
                val start = rankingAdapter?.getDataBean()?.size ?: 0
                rankingAdapter?.addData(it.records)
                rankingAdapter?.notifyItemRangeInserted(start, it.records.size)
            }
        }

    }

    override fun initData() {
        super.initData()
        rankingAdapter = RankingAdapter(mContext)

        // 两列容器
        val layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter
        rankingAdapter?.setOnItemClickListener(object : RankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RecordsData?) {
                // When dataBean is null, Kotlin's toString on the null id produces the text
                // "null". That text is what gets sent here and put in the chat extra.
                viewModel.contentAiAdClickStatAdd(dataBean?.id.toString(), "ranking")

                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANKING_ITEM_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    "排行榜点击",
                    "",
                    "",
                    "启动页",
                    ""
                )
                // The trailing lambda is handed to V5UnlockManager. When it runs, it starts the
                // chat only if the fragment still has a context, so a detached fragment opens
                // nothing.
                V5UnlockManager.unlock(
                    this@RankingFragment.requireActivity(),
                    V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    dataBean?.id,
                    dataBean?.id.toString(),
                    AdTrigger.AI_RANKING_FIRST_UNLOCK.value
                ) {
                    context?.let {
                        val chatIntent = Intent(it, ChatActivity::class.java)
                        // ChatActivity receives the id as a String under "aiAdConfigId".
                        chatIntent.putExtra("aiAdConfigId", dataBean?.id.toString())
                        it.startActivity(chatIntent)
                    }
                }
            }
        })

        binding.refreshLayout.setOnRefreshListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HOME_REFRESH.value,
                "other",
                "userClick",
                "排行榜",
                "下拉刷新",
                "",
                "",
                "启动页",
                ""
            )

            // pageNo is reset before the request, so the observer treats the answer as page 1 and
            // replaces the list. A load-more answer still on its way is then dropped by the page
            // check.
            pageNo = 1
            viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
            // The spinner is stopped as soon as the request is issued, not when the data arrives.
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // The page is advanced before the request. For example, with pageNo at 1 this asks for
            // page 2 with 10 rows.
            pageNo++
            showFeedback++
            viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
            it.finishLoadMore()
            // showFeedback only grows, so the dialog opens once, on the fourth load-more. The cast
            // requires the host to be MainActivity, and it throws otherwise.
            if (showFeedback == 4) {
                (context as MainActivity).showFeedbackDialog()
            }
        }

        // This is the first load, using pageNo as it stands (1 on a fresh fragment). The stored
        // GENDER value is passed, or 0 if none was saved.
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")

         viewModel.behaviorAdd(
                            BehaviorTrigger.AI_RANKING_SHOW.value,
                            "other",
                            "userInto",
                            "排行榜",
                            "排行榜展示",
                            "",
                            "",
                            "启动页",
                            ""
                        )
    }
    /**
     * This is called when the fragment is shown or hidden. Each time it becomes visible again,
     * page 1 is reloaded.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }
    /**
     * The page the next result must match to be applied.
     */
    private var pageNo = 1
    /**
     * The number of rows asked for per request.
     */
    private val pageSize = 10

    /**
     * ✅ 对外暴露的刷新接口
     * - 重置页码为 1
     * - 调用接口刷新 AI 配置
     */
    fun refresh() {
        // This resets only the page, not the feedback counter.
        pageNo = 1

        // 拉取排行榜 page1
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER", 0), "")
    }
}
