/*
 * Drives the square page. initData builds three adapters and their click routes, then calls load.
 * load fires four requests on SquareViewModel without waiting for any of them. Each result comes
 * back through its own observer, which replaces that adapter's data or swaps in a new banner
 * fragment. A reload runs again each time the fragment is shown. Scenes go through the role-select
 * dialog; recommend and banner taps go straight to MainChatActivity. Role creation passes through
 * a reward ad unless the user is VIP.
 */
package com.melrano.count.app.ui.fragment.square

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.ad.AdIdGenerator
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.app.ui.activity.square.CreateSceneActivity
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.scene.SceneListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.MultiSceneData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.PlazaPopularityData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.AIConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RecordsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentSquareBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SearchActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SquareSceneAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SquareStoryAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SquareTopRecommendAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.square.SelectRoleDialog
import com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.BannerFragment
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.square.SquareViewModel

/**
 * The home's multi-scene page: the search entry, the top-recommend strip, the featured banner, the
 * create-role entry (a reward ad first, VIP without), the create-scene entry, the scenes and the stories.
 * A scene opens the role-select dialog (SquareRoleTipListener), whose sure unlocks and enters the
 * scene's chat; a story opens its casting (CreatePlotChatActivity).
 */
class SquareFragment : BaseFragment<FragmentSquareBinding, SquareViewModel>() {
    /**
     * Delegates to App.adsViewModel on every access instead of creating a view model of its own.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel
    /**
     * Created in initData, so touching any adapter before that throws.
     */
    private lateinit var recommendAdapter: SquareTopRecommendAdapter
    private lateinit var sceneAdapter: SquareSceneAdapter
    private lateinit var storyAdapter: SquareStoryAdapter

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSquareBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = SquareViewModel::class.java

    override fun initData() {
        recommendAdapter = SquareTopRecommendAdapter(mContext)
        recommendAdapter.setOnItemClickListener(object : SquareTopRecommendAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: PlazaPopularityData?) {
                // A null dataBean gives a null id, which openChat drops.
                openChat(dataBean?.aiId)
            }
        })
        // The recommend list scrolls sideways; the scene and story lists scroll vertically.
        binding.recommendList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recommendList.adapter = recommendAdapter
        // A scene tap opens the role-select dialog instead of a chat.
        sceneAdapter = SquareSceneAdapter { showSelectRoleDialog(it) }
        binding.sceneList.layoutManager = LinearLayoutManager(mContext)
        binding.sceneList.adapter = sceneAdapter
        storyAdapter = SquareStoryAdapter {
            // The story id is passed as a string extra named storyId; an id of 42 is sent as "42".
            startActivity(Intent(mContext, CreatePlotChatActivity::class.java).putExtra("storyId", it.id.toString()))
        }
        binding.storyList.layoutManager = LinearLayoutManager(mContext)
        binding.storyList.adapter = storyAdapter
        load()
    }

    override fun initObserver() {
        // Each observer swaps in the new list and redraws the whole adapter; a null result becomes
        // an empty list.
        viewModel.plazaPopularityResult.observe(this, SquareObserverWrapper<List<PlazaPopularityData>> {
            recommendAdapter.setData(it.orEmpty())
            recommendAdapter.notifyDataSetChanged()
        })
        viewModel.contentAiAdConfigPageResult.observe(this, SquareObserverWrapper<AIConfigData> { page ->
            page?.records?.firstOrNull()?.let { showBanner(it) }
        })
        viewModel.sceneListResult.observe(this, SquareObserverWrapper<SceneListData> {
            // A null page or null records clears the scene list instead of keeping old scenes.
            sceneAdapter.dataBean = it?.records.orEmpty()
            sceneAdapter.notifyDataSetChanged()
        })
        viewModel.storyListResult.observe(this, SquareObserverWrapper<List<StoryData>> {
            storyAdapter.dataBean = it.orEmpty()
            storyAdapter.notifyDataSetChanged()
        })
    }

    override fun initClick() {
        binding.search.setOnClickListener {
            startActivity(Intent(mContext, SearchActivity::class.java).putExtra(SearchActivity.EXTRA_SOURCE, SearchActivity.SOURCE_HOME))
        }
        binding.createRole.setOnClickListener { createRole() }
        binding.createScene.setOnClickListener { startActivity(Intent(mContext, CreateSceneActivity::class.java)) }
    }

    /**
     * Reloads on every return to view, so anything that changed while the fragment was hidden is
     * fetched again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) load()
    }

    private fun load() {
        // The stored gender, 0 when unset, is sent with both the banner and the scene requests.
        val gender = SpUtil.getInt(mContext, "GENDER", 0)
        viewModel.plazaPopularity()
        // Page 1 with a page size of 1 fetches the single featured record that showBanner uses.
        viewModel.contentAiAdConfigPage(1, 1, gender, "featured")
        // First page of 20 scenes, with an empty string as the third argument.
        viewModel.aiSceneList(1, 20, "", gender)
        viewModel.storyList()
    }

    private fun showBanner(record: RecordsData) {
        // A new BannerFragment is built for each result, not updated in place.
        val banner = BannerFragment()
        banner.setRecordsData(record)
        banner.setOnBannerClickListener(object : BannerFragment.OnBannerClickListener {
            override fun onBannerClick(recordsData: RecordsData?) {
                // The click is recorded under "banner" before the chat opens.
                viewModel.contentAiAdClickStatAdd(recordsData?.id.toString(), "banner")
                openChat(recordsData?.id)
            }
        })
        // replace drops any earlier banner in the container. commitAllowingStateLoss lets the
        // commit run even after the state is saved, but then the change can be lost on restore.
        childFragmentManager.beginTransaction().replace(R.id.bannerContainer, banner).commitAllowingStateLoss()
    }

    private fun openChat(aiId: Int?) {
        // A null id returns without starting anything.
        aiId ?: return
        // The id goes as the string extra aiAdConfigId.
        startActivity(Intent(mContext, MainChatActivity::class.java).putExtra("aiAdConfigId", aiId.toString()))
    }

    private fun showSelectRoleDialog(scene: MultiSceneData) {
        val selectRoleDialog = SelectRoleDialog(requireActivity(), scene)
        // The listener gets the fragment and the dialog, so it can act on both once a role is
        // chosen.
        selectRoleDialog.setTipListener(SquareRoleTipListener(this, selectRoleDialog))
        selectRoleDialog.show()
    }

    /** A role of one's own: a VIP goes straight to creation, others watch a reward ad first. */
    private fun createRole() {
        if (App.isVIP()) {
            startActivity(Intent(mContext, CreateRoleActivity::class.java))
            return
        }
        // If the host activity has no loading dialog, nothing happens at all. The cast requires
        // the host to be a BaseActivity.
        val loadingDialog = (activity as BaseActivity<*, *>).getLoadingDialog() ?: return
        // The delegate gets the create-role trigger value, a new ad group id and the loading
        // dialog; its lambda is what opens CreateRoleActivity.
        AdShowManager.showRewardAd(
            requireActivity(),
            SquareRewardCloseDelegate(
                this, adsViewModel, AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value,
                AdIdGenerator.generateIdForAdGroupId(), loadingDialog
            ) { startActivity(Intent(mContext, CreateRoleActivity::class.java)) },
            false
        )
    }

    /**
     * Held in the companion, so the values outlive any single fragment and are shared by every
     * instance.
     */
    companion object {
        /** The scene and room CreateSceneActivity made last. */
        var sceneId: Long? = null
        /**
         * Kept alongside sceneId and set and read in the same way.
         */
        var roomId: Long? = null
    }
}
