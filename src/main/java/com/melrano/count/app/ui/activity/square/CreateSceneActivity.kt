/*
 * Lets the user write a scene description and pick roles, then creates a multi-role scene and
 * opens its group chat. initData builds a vertical list of available roles and a horizontal strip
 * of chosen ones, then asks the view model for the roles, which initObserver pushes into the
 * vertical list. Clicking a role adds it to or drops it from the strip's dataBean list, which the
 * create button reads. The button checks the input, passes an unlock step, then calls
 * multiSceneCreate. On success the new ids are stored and the chat screen opens; on error a toast
 * is shown.
 */
package com.melrano.count.app.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.ActivityCreateSceneBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.GroupChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SceneRoleAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SelectRoleAdapter
import com.melrano.count.app.ui.dialog.chat.SpacesItemDecoration
import com.melrano.count.app.ui.fragment.square.SquareFragment
import com.melrano.count.app.viewmodel.square.CreateViewModel

class CreateSceneActivity : BaseActivity<ActivityCreateSceneBinding, CreateViewModel>() {

    private var sceneRoleAdapter: SceneRoleAdapter? = null
    private var selectRoleAdapter: SelectRoleAdapter? = null

    override fun getViewBinding() = ActivityCreateSceneBinding.inflate(layoutInflater)

    companion object {
        private const val TASK_TYPE_CUSTOM_SCENE = "CUSTOM_SCENE"
    }

    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }


    override fun initObserver() {
        super.initObserver()
        // The whole list is replaced, so notifyDataSetChanged refreshes every row instead of
        // single items.
        viewModel.intimacyListResult.observe(this) { list ->
            sceneRoleAdapter?.data = list
            sceneRoleAdapter?.notifyDataSetChanged()
        }
        viewModel.multiSceneCreateResult.observe(this) { data ->
            loadingDialog.dismiss()
            // The new scene and room ids go into SquareFragment's companion fields, so they
            // outlive this activity, which finishes a few lines later.
            SquareFragment.sceneId = data.sceneId
            SquareFragment.roomId = data.roomId
            val intent = Intent(this, GroupChatActivity::class.java)
            // The room id is sent as a String extra, so the receiving screen has to read it back
            // as a String.
            intent.putExtra("roomId", data.roomId.toString())
            startActivity(intent)
            finish()
        }
        viewModel.multiSceneCreateError.observe(this) {
            // Closes the dialog opened just before multiSceneCreate, so a failed request does not
            // leave the screen blocked.
            loadingDialog.dismiss()
            ToastUtil.showMessage("创建失败，请稍后重试")
        }
    }

    override fun initData() {
        super.initData()
        sceneRoleAdapter = SceneRoleAdapter(this)
        binding.roleRecyclerView.adapter = sceneRoleAdapter
        binding.roleRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.VERTICAL
        }
        selectRoleAdapter = SelectRoleAdapter(this)
        binding.selectRecyclerView.adapter = selectRoleAdapter
        binding.selectRecyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        // A 0 dp inset always converts to 0 px, whatever the screen density.
        val left = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()
        // The 8 dp gap is scaled by density and then truncated, for example 8 × 2.75 = 22.0 gives
        // 22 px.
        val space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            resources.displayMetrics
        ).toInt()
        binding.selectRecyclerView?.addItemDecoration(SpacesItemDecoration(left, space))
        // The answer comes back through intimacyListResult, which fills the vertical list.
        viewModel.intimacyList("",null)
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
            "other", "userInto",
            "创建多人场景", BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
            "创建场景页面展示", "首页", ""
        )
        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        // The listener is only attached if initData has already created sceneRoleAdapter;
        // otherwise the safe call skips it and clicks do nothing.
        sceneRoleAdapter?.setOnItemClickListener(object : SceneRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                if (dataBean != null) {
                    // Whether the position is in selectedPositions at callback time decides the
                    // action: present adds the role to the strip, absent removes it.
                    val selected = sceneRoleAdapter?.selectedPositions?.contains(position) ?: false
                    val dataBeans = selectRoleAdapter?.dataBean
                    if (dataBeans != null) {
                        if (selected) {
                            dataBeans.add(dataBean)
                        } else {
                            // remove matches by AIDetailsData equality, so the strip drops the
                            // first element equal to the clicked item.
                            dataBeans.remove(dataBean)
                        }
                        selectRoleAdapter?.notifyDataSetChanged()
                    }
                }
            }

        })
        binding.button.setOnClickListener {
            // Text that is empty or only whitespace is rejected before any unlock work starts.
            if (binding.sceneDesc.text.isNullOrBlank()) {
                ToastUtil.showMessage("请输入场景描述")
                return@setOnClickListener
            }
            // These ids are only used to count the selection, and at least two roles are required.
            val dataIds = selectRoleAdapter?.dataBean?.map { it.id.toString() } ?: emptyList()
            if (dataIds.size < 2) {
                ToastUtil.showMessage("请选择角色")
                return@setOnClickListener
            }
            // Creation only happens inside this callback, after the unlock flow for the
            // multi-scene point returns a grant.
            V5UnlockManager.unlock(
                this,
                V5UnlockPoint.AI_V5_MULTI_SCENE_CREATE,
                null,
                null,
                AdTrigger.AI_CREATE_SCENE_UNLOCK.value
            ) { grant ->
                if (grant.operationId.isNullOrBlank()) {
                    // A grant without an operationId stops here, so multiSceneCreate is never
                    // called without one.
                    ToastUtil.showMessage("解锁信息已失效，请退出重进")
                    return@unlock
                }
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
                    "other", "other",
                    "创建多人场景", BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                    "场景创建成功", "首页", ""
                )
                // The selection is read again when the callback runs, and the raw id type is kept
                // for the request.
                val dataIds = selectRoleAdapter?.dataBean?.map { it.id } ?: emptyList()
                // Either multiSceneCreateResult or multiSceneCreateError closes this dialog when
                // the request finishes.
                loadingDialog.show()
                viewModel.multiSceneCreate(
                    binding.sceneDesc.text.toString(),
                    dataIds,
                    grant.operationId,
                    grant.resourceId
                )
            }
        }
    }
}
