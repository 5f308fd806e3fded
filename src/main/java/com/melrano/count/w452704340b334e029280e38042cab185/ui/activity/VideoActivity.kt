/*
 * Shows a screen of video tutorials with a category bar, an optional banner and a list of videos.
 * initData reads the minimum watch time from the launching intent, sets up both lists and requests
 * the categories and banners. When the categories arrive, an "all" entry is put first and an
 * unfiltered video load is triggered. Tapping a category reloads the videos for that category.
 * Tapping a video stores its orientation and requests its detail, and the detail observer then
 * opens VideoPlayActivity. initClick must run after initData, because it uses videoAdapter, which
 * setupRecyclerView creates.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.CustomerUtils
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.activity.ClassroomVideoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityVideoBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.AnnouncementJumpManage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.VideoAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.VideoBean
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.VideoCategoryAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.VideoCategoryBean
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ClassroomViewModel

/**
 * 视频教程列表页
 * 分类 + 视频列表（封面、标题、观看人数、简介）
 */
class VideoActivity : BaseActivity<ActivityVideoBinding, ClassroomViewModel>() {

    companion object {
        /**
         * Paired with a null id, this entry stands for no category filter, so it leads to
         * videoList(null).
         */
        private const val CATEGORY_ALL = "全部"
        /**
         * The same key is read from the incoming intent and written into the intent for
         * VideoPlayActivity, so the value passes through unchanged.
         */
        const val EXTRA_MIN_WATCH_SECONDS = "min_watch_seconds"
    }

    /** 最少观看秒数 */
    private var minWatchSeconds: Int = 0
    /** 视频横竖屏方向 */
    private var pendingOrientation: Int = 1

    /**
     * This is assigned only in setupRecyclerView, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var videoAdapter: VideoAdapter
    private val categoryAdapter = VideoCategoryAdapter()

    override fun getViewBinding(): ActivityVideoBinding =
        ActivityVideoBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<ClassroomViewModel> =
        ClassroomViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // An empty list hides the banner, and any other list sets the click listener again on each
        // emission.
        viewModel.bannerListResult.observe(this) { list ->
            if (list.isNotEmpty()) {
                binding.bannerView.visibility = View.VISIBLE
                binding.bannerView.setData(list)
                binding.bannerView.setOnBannerClickListener { banner -> onBannerClick(banner) }
            } else {
                binding.bannerView.visibility = View.GONE
            }
        }

        // For example, categories A and B become ["全部"(null), A, B] with index 0 selected, and a
        // null name becomes "".
        viewModel.categoryListResult.observe(this) { data ->
            val categoryList = mutableListOf<VideoCategoryBean>(VideoCategoryBean(null, CATEGORY_ALL))
            categoryList.addAll(data.map { VideoCategoryBean(it.id, it.name ?: "") })
            categoryAdapter.setData(categoryList, 0)
            // Each category emission resets the video list to all videos, whichever category was
            // chosen before.
            viewModel.videoList(null)
        }

        viewModel.videoListResult.observe(this) { data ->
            videoAdapter.setData(data.map { it.toVideoBean() })
        }

        viewModel.videoDetailResult.observe(this) { detail ->
            val videoUrl = detail.videoUrl
            // A null or blank address shows a toast, and no player is started.
            if (videoUrl.isNullOrBlank()) {
                ToastUtil.showMessage("视频地址为空，请稍后再试")
                return@observe
            }
            // 跳转 VideoPlayActivity 播放视频，并传递横竖屏方向
            val intent = Intent(this, VideoPlayActivity::class.java).apply {
                putExtra("video_url", videoUrl)
                putExtra("video_title", detail.title ?: "")
                putExtra("video_desc", detail.description ?: "")
                putExtra(EXTRA_MIN_WATCH_SECONDS, minWatchSeconds)
                // The orientation from the detail takes priority. Otherwise the value stored when
                // the item was tapped is used, which starts at 1.
                putExtra("video_orientation", detail.orientation ?: pendingOrientation)
            }
            startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // This defaults to 0 when the caller passes no value.
        minWatchSeconds = intent.getIntExtra(EXTRA_MIN_WATCH_SECONDS, 0)
        setupRecyclerView()
        setupCategoryRecyclerView()
        // The first video load comes from the categoryListResult observer, so nothing here calls
        // videoList directly.
        viewModel.categoryList()
        viewModel.bannerList("classroom")
    }

    private fun onBannerClick(banner: BannerConfigData) {
        val url = banner.jumpUrl
        if (url.isNullOrEmpty()) return
        if (banner.jumpType == "external" && url.contains("http")) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // ACTION_VIEW throws when no app can handle the URI, so the exception becomes this
                // toast.
                ToastUtil.showMessage("未安装浏览器或不支持该操作")
            }
        } else {
            AnnouncementJumpManage.jump(this, url)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.ivBack.setOnClickListener { finish() }
        binding.ivRightIcon1.setOnClickListener { CustomerUtils.onLineCustomer(this) }
        binding.ivRightIcon2.setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        // The "all" entry has a null id, so choosing it requests the unfiltered list.
        categoryAdapter.setOnItemClick { bean, _ ->
            viewModel.videoList(bean.id)
        }

        videoAdapter.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: VideoBean?) {
                // The tap is ignored for ids that don't parse as a Long: "12" gives 12, while
                // "abc" does nothing.
                dataBean?.id?.toLongOrNull()?.let { classroomId ->
                    // 记录当前视频的横竖屏信息
                    pendingOrientation = dataBean.orientation
                    viewModel.videoDetail(classroomId)
                }
            }
        })
    }

    private fun setupRecyclerView() {
        videoAdapter = VideoAdapter()
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@VideoActivity)
            adapter = videoAdapter
            setHasFixedSize(true)
        }
    }

    private fun setupCategoryRecyclerView() {
        binding.categoryRv.apply {
            layoutManager = LinearLayoutManager(this@VideoActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = categoryAdapter
            itemAnimator = null
        }
    }

    /**
     * The view-count label is blank unless viewCountShow is positive (25 gives "25人在学"). A null
     * orientation becomes 1.
     */
    private fun ClassroomVideoData.toVideoBean(): VideoBean {
        return VideoBean(
            id.toString(),
            title ?: "",
            description ?: "",
            coverUrl ?: "",
            "",
            if (viewCountShow > 0) "${viewCountShow}人在学" else "",
            "",
            this.orientation ?: 1
        )
    }
}
