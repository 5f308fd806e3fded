/*
 * Shows one character's private album as a three-column grid and lets the user unlock locked
 * images. newInstance stores aiId and aiName in the arguments, and initData reads them and
 * requests the list. initClick builds the adapter and grid and sends each tap either to a
 * full-screen preview or to the unlock flow. The unlock callback reloads the list directly or
 * calls privateAlbumUnlock behind a loading dialog, and the result and error observers in
 * initObserver close that dialog and reload the list or show a failure toast.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.FragmentAlbumBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.NewUserGiftManage
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.app.ui.adapter.role.AlbumAdapter
import com.melrano.count.app.ui.dialog.chat.SpacesItemDecoration
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role.AlbumViewModel

/**
 * 肖像相册
 */
class AlbumFragment: BaseFragment<FragmentAlbumBinding, AlbumViewModel>() {
    private val TAG = "IntimacyFragment"

    /**
     * Empty until initData reads the arguments, and it keys every list and unlock request. It is
     * parsed to Int for the unlock calls, so a non-numeric id passes null to
     * V5UnlockManager.unlock and 0 to privateAlbumUnlock.
     */
    private var aiId = ""
    private var aiName = ""
    /**
     * Created in initClick, and the observers reach it through ?. so a list result delivered
     * before then is dropped rather than failing.
     */
    private var albumAdapter: AlbumAdapter? = null

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"

        /**
         * The empty default for aiName only affects the analytics labels built from it, so aiId 42
         * with no name gives 点击解锁相册-42-.
         */
        fun newInstance(aiId: String, aiName: String = "") = AlbumFragment().apply {
            val bundle = Bundle()
            bundle.putString(ARG_AI_ID, aiId)
            bundle.putString(ARG_AI_NAME, aiName)
            arguments = bundle
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentAlbumBinding {
        return FragmentAlbumBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<AlbumViewModel> {
        return AlbumViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Replaces the adapter's data and redraws the whole grid, because notifyDataSetChanged
        // gives no item-level change information.
        viewModel.privateAlbumListResult.observe(this) {
            LogUtil.d(TAG, "initObserver: $it")
            albumAdapter?.setData(it)
            albumAdapter?.notifyDataSetChanged()
        }
        // Dismisses the loading dialog shown before privateAlbumUnlock. On true the list is
        // fetched again, so the tapped item's unlocked flag refreshes from the server.
        viewModel.privateAlbumUnlockResult.observe(this) {
            LogUtil.d(TAG, "initObserver: $it")
            (activity as? BaseActivity<*, *>)?.loadingDialog?.dismiss()
            if (it) {
                viewModel.privateAlbumList(aiId)
            } else {
                ToastUtil.showMessage("解锁失败，请稍后重试")
            }
        }
        // The error path also dismisses the dialog, so it does not stay on screen when the request
        // fails instead of returning false.
        viewModel.privateAlbumUnlockError.observe(this) {
            (activity as? BaseActivity<*, *>)?.loadingDialog?.dismiss()
            ToastUtil.showMessage("解锁失败，请稍后重试")
        }
    }

    override fun initData() {
        super.initData()
        // A missing argument falls back to an empty id, and the list request is still sent with
        // it.
        aiId = arguments?.getString(ARG_AI_ID) ?: ""
        aiName = arguments?.getString(ARG_AI_NAME) ?: ""
        viewModel.privateAlbumList(aiId)
    }

    override fun initClick() {
        super.initClick()
        albumAdapter = AlbumAdapter(mContext)
        // Three columns stacked vertically, and false keeps items in normal, non-reversed order.
        val gridLayoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView?.adapter = albumAdapter
        binding.recyclerView?.layoutManager = gridLayoutManager

        // Both gaps are 8dp converted to pixels for the current screen density and truncated to
        // Int, for example 16px at density 2.0.
        val horizontalSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, mContext.resources.displayMetrics
        ).toInt()
        val verticalSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, mContext.resources.displayMetrics
        ).toInt()
        binding.recyclerView?.addItemDecoration(
            SpacesItemDecoration(horizontalSpacing, verticalSpacing)
        )

        albumAdapter?.setOnItemClickListener(object : AlbumAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, data: AlbumListData) {
                // An unlocked item opens the preview with its image URL under the extra key url. A
                // locked item logs a behavior event and starts the unlock flow.
                if (data.unlocked) {
                    // 打开图片预览页面
                    val intent = Intent(requireActivity(), ImagePreviewActivity::class.java)
                    intent.putExtra("url", data.imageUrl)
                    requireActivity().startActivity(intent)
                } else {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_ALBUM_EVENT.value,
                        "other",
                        "userClick",
                        "人物详情页",
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        BehaviorTrigger.AI_ALBUM_EVENT.desc,
                        "点击解锁相册-$aiId-$aiName", "启动页", ""
                    )
                    // The first lambda shows the gift dialog check only while an activity is
                    // attached. The trailing lambda receives a grant and logs a success event
                    // before deciding how to refresh.
                    V5UnlockManager.unlock(
                        requireActivity(),
                        V5UnlockPoint.AI_V5_PRIVATE_ALBUM,
                        aiId.toIntOrNull(),
                        data.id.toString(),
                        AdTrigger.AI_ALBUM_UNLOCK.value,
                        {
                            activity?.let { NewUserGiftManage.showGiftDialogIfPurchasable(it, "ad_fail_album") }
                        }
                    ) { grant ->
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_ALBUM_EVENT.value,
                            "other",
                            "userClick",
                            "人物详情页",
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            BehaviorTrigger.AI_ALBUM_EVENT.desc,
                            "点击解锁相册成功-$aiId-$aiName", "启动页", ""
                        )
                        // A blank operationId skips the server unlock call and only reloads the
                        // list. Otherwise the loading dialog stays up until
                        // privateAlbumUnlockResult or privateAlbumUnlockError dismisses it.
                        if (grant.operationId.isBlank()) {
                            viewModel.privateAlbumList(aiId)
                        } else {
                            (activity as? BaseActivity<*, *>)?.loadingDialog?.show()
                            viewModel.privateAlbumUnlock(aiId.toIntOrNull() ?: 0, data.id, grant.operationId)
                        }
                    }
                }
            }

        })
    }

}
