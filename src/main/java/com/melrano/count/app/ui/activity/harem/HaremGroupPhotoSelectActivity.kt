/*
 * Builds a group photo from roles the user picks. initData attaches the list and asks the view
 * model for the eligible roles, and their arrival fills the rows. The button needs at least two
 * picked ids, starts generation through PhotoTogetherTaskManager, and opens ImagePreviewActivity
 * in generating mode with saving enabled. This activity is not finished, so going back from the
 * preview returns to the picker.
 */
package com.melrano.count.app.ui.activity.harem

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.R
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.databinding.ActivityHaremPickRolesBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.manager.PhotoTogetherTaskManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ImagePreviewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SceneRoleAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel

/** 御园合影：选两位及以上角色，合影在预览页中生成，可保存。 */
class HaremGroupPhotoSelectActivity : BaseActivity<ActivityHaremPickRolesBinding, HaremViewModel>() {
    private val roleAdapter by lazy { SceneRoleAdapter(this) }

    override fun getViewBinding() = ActivityHaremPickRolesBinding.inflate(layoutInflater)

    override fun getViewModelClass() = HaremViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.photoTogetherRolesResult.observe(this) { list ->
            roleAdapter.data = list.map { AIDetailsData(it.aiId, it.aiName, it.avatar) }
            // The rows arrive after the adapter is attached, so the whole list is refreshed.
            roleAdapter.notifyDataSetChanged()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        binding.title.setText(R.string.harem_garden)
        binding.tip.setText(R.string.garden_pick_roles)
        binding.button.setText(R.string.garden_photo)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = roleAdapter
        // The request is sent only after the adapter is attached, so the result has a list to
        // fill.
        viewModel.photoTogetherRoles()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.button.setOnClickListener {
            // Rows with a null id are dropped, so the count below is of usable ids and follows
            // list order.
            val picked = roleAdapter.selectedPositions.sorted().mapNotNull { roleAdapter.data[it].id }
            // Example: two rows are selected, but one has a null id; picked.size is 1, so the
            // toast shows and nothing starts.
            if (picked.size < 2) {
                ToastUtil.showMessage("请至少选择2位角色")
                return@setOnClickListener
            }
            // Generation starts before the preview opens; the preview's generating flag tells it
            // the image is still on its way.
            PhotoTogetherTaskManager.generate(picked)
            startActivity(
                Intent(this, ImagePreviewActivity::class.java)
                    .putExtra(ImagePreviewActivity.EXTRA_GENERATING, true).putExtra(ImagePreviewActivity.EXTRA_ENABLE_SAVE, true)
            )
        }
    }
}
