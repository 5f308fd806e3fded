/*
 * Lets the user pick harem roles for the limited dungeon and then enter its story. The roles
 * arrive as four parallel intent lists and are turned into adapter rows. The button checks for
 * rows, a pick and a story id, then runs V5UnlockManager.unlock; when the unlock is granted it
 * shows the loading dialog and binds the roles. The observers carry the chain on: a successful
 * binding stores a preference flag and calls storyEnter, and its result opens
 * HaremDungeonChatActivity. The loading dialog is dismissed on a failed binding, on either error
 * stream, and on entry. A non-positive story id counts as none, just like a missing config.
 */
package com.melrano.count.app.ui.activity.harem

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.R
import com.melrano.count.app.common.utils.FubenManager
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.ActivityHaremPickRolesBinding
import com.melrano.count.app.viewmodel.square.CreateViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5StoryRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SceneRoleAdapter

/**
 * 限时副本：从后宫（HaremFragment 传来的宫殿角色）选角 -> 解锁 -> 绑定角色（storySelectRoles）并记下已选角
 * -> 进入副本剧情（storyEnter 返回 roomId）。
 */
class HaremDungeonActivity : BaseActivity<ActivityHaremPickRolesBinding, CreateViewModel>() {
    private val roleAdapter by lazy { SceneRoleAdapter(this) }

    /** The dungeon's story, as HaremFragment last fetched its config; "" when it has none. */
    private val storyId: String get() = FubenManager.config()?.storyId?.takeIf { it > 0 }?.toString().orEmpty()

    override fun getViewBinding() = ActivityHaremPickRolesBinding.inflate(layoutInflater)

    override fun getViewModelClass() = CreateViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // A null result is treated the same as false, so only an explicit true moves on to entry.
        viewModel.storySelectRolesResult.observe(this) { success ->
            if (success != true) {
                dismissLoadingDialog()
                ToastUtil.showMessage("角色绑定失败，请重试")
                return@observe
            }
            // Read by HaremFragment: the next entry goes straight into the story.
            SpUtil.putBoolean(this, "fuben_roles_$storyId", true)
            // Uses the same storyId as the binding; the room id comes back through
            // storyEnterResult.
            viewModel.storyEnter(storyId)
        }
        viewModel.storySelectRolesError.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        // The view model's general error also ends the loading state, so the dialog does not stay
        // up after a failed storyEnter.
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        viewModel.storyEnterResult.observe(this) { data ->
            dismissLoadingDialog()
            // The room id is passed as a string extra. Finishing removes the picker, so going back
            // from the chat skips it.
            startActivity(Intent(this, HaremDungeonChatActivity::class.java).putExtra("roomId", data.roomId.toString()))
            finish()
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        binding.title.setText(R.string.fuben_title)
        binding.tip.setText(R.string.fuben_pick_roles)
        binding.button.setText(R.string.fuben_enter)
        // The four extras are parallel lists of the occupied palaces.
        val ids = intent.getIntegerArrayListExtra("extra_ha_ai_ids").orEmpty()
        val names = intent.getStringArrayListExtra("extra_ha_ai_names").orEmpty()
        val avatars = intent.getStringArrayListExtra("extra_ha_ai_avatars").orEmpty()
        val intimacy = intent.getIntegerArrayListExtra("extra_ha_ai_intimacy").orEmpty()
        // The id list sets the row count. A missing name gives "", a missing intimacy gives 0, and
        // a missing avatar gives null. Example: ids [7, 9] with names ["A"] gives a second row
        // with an empty name and intimacy 0.
        roleAdapter.data = ids.mapIndexed { i, id ->
            val name = names.getOrNull(i).orEmpty()
            // Two spaces separate the name from the formatted intimacy text.
            AIDetailsData(id, "$name  " + getString(R.string.harem_intimacy, intimacy.getOrElse(i) { 0 }), avatars.getOrNull(i))
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = roleAdapter
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.button.setOnClickListener {
            // Positions are sorted so the picked ids follow list order, not tap order; rows whose
            // id is null are dropped.
            val picked = roleAdapter.selectedPositions.sorted().mapNotNull { roleAdapter.data[it].id }
            when {
                // The checks run in order: an empty harem first, then an empty pick, then a
                // missing story.
                roleAdapter.data.isEmpty() -> ToastUtil.showMessage("后宫还没有角色，先去入宫吧")
                picked.isEmpty() -> ToastUtil.showMessage("请选择进入副本的角色")
                // storyId is either "" or the digits of a positive number, so getting past this
                // check means the storyId.toLong() below succeeds.
                storyId.isEmpty() -> ToastUtil.showMessage("副本信息加载失败，请稍后重试")
                else -> V5UnlockManager.unlock(this, V5UnlockPoint.HAREM_DUNGEON_UNLOCK, null, storyId) { grant ->
                    showLoadingDialog()
                    // In the dungeon each palace role plays itself: its id is its slot.
                    viewModel.storySelectRoles(
                        operationId = grant.operationId,
                        resourceId = grant.resourceId.takeUnless { it.isNullOrBlank() } ?: storyId,
                        dbId = storyId.toLong(),
                        roles = picked.map { V5StoryRoleBinding(roleSlotCode = it.toString(), actorType = "AI", actorAiId = it) },
                        entryScene = "HAREM_DUNGEON"
                    )
                }
            }
        }
    }
}
