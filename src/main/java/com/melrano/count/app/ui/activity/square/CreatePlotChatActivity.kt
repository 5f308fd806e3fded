/*
 * Runs the story-creation screen: it loads one story's details by id, lets the user fill each role
 * slot with themselves or an AI, and then enters a story chat. Role choices flow from a row tap,
 * to intimacyList, to a picker dialog, which writes into the role list of currentStoryDetailData.
 * The enter button checks the filled slots in the adapter's dataBean and runs
 * V5UnlockManager.unlock. It then calls storySelectRoles and storyEnter in order, and the
 * storyEnter result opens PlotChatActivity.
 */
package com.melrano.count.app.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.V5StoryRoleBinding
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.square.RoleList
import com.melrano.count.app.data.model.remote.square.StoryDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.ActivityCreatePlotChatBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.PlotChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.square.SceneAddRoleAdapter
import com.melrano.count.app.ui.dialog.chat.SpacesItemDecoration
import com.melrano.count.app.ui.dialog.square.AddRoleToSceneDialog
import com.melrano.count.app.viewmodel.square.CreateViewModel

/**
 * 创建剧情页面：加载剧情详情 -> 选角色 -> 进入剧情聊天（storyEnter 返回 roomId）。
 */
class CreatePlotChatActivity : BaseActivity<ActivityCreatePlotChatBinding, CreateViewModel>() {
    /**
     * Created in initData. Its dataBean is what createPlotChatDetermination and createPlotChat
     * read when they count filled slots.
     */
    private var sceneAddRoleAdapter: SceneAddRoleAdapter? = null
    /**
     * Filled with toString() on the intent extra, so a missing extra is stored as the text "null".
     * The unlock call drops that text, and toLongOrNull turns it into 0.
     */
    private var storyId: String? = null
    /**
     * Holds -1 until a role row is tapped. The dialog's pick writes into the role at this index.
     */
    private var currentPosition = -1
    /**
     * Its roleList entries are edited in place by the picker dialog, and its unlocked flag only
     * picks the tracking label.
     */
    private var currentStoryDetailData: StoryDetailData? = null

    override fun getViewBinding() = ActivityCreatePlotChatBinding.inflate(layoutInflater)

    override fun getViewModelClass() = CreateViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.storyDetailResult.observe(this) { data ->
            currentStoryDetailData = data
            binding.title.text = data.storyName.toString()
            GlideUtil.loadImage(this, data.coverUrl, binding.img)
            binding.plotDesc.text = data.description.toString()
            sceneAddRoleAdapter?.setData(data.roleList)
            sceneAddRoleAdapter?.notifyDataSetChanged()
        }
        // Only a true result moves on to storyEnter. False or null shows a retry toast, so the
        // user stays on this screen.
        viewModel.storySelectRolesResult.observe(this) { success ->
            loadingDialog.dismiss()
            if (success == true) viewModel.storyEnter(storyId.toString())
            else ToastUtil.showMessage("角色绑定失败，请重试")
        }
        // Only hides the loader that createPlotChat showed. No message is shown.
        viewModel.storySelectRolesError.observe(this) {
            loadingDialog.dismiss()
        }
        viewModel.storyEnterResult.observe(this) { data ->
            val intent = Intent(this, PlotChatActivity::class.java)
            intent.putExtra("roomId", data.roomId.toString())
            // Calling finish removes this screen, so going back from the chat skips it.
            startActivity(intent)
            finish()
        }
        // Ends the loader shown by the row click and puts the current user at index 0 of the
        // picker list.
        viewModel.intimacyListResult.observe(this) { list ->
            loadingDialog.dismiss()
            val userInfo = App.userInfo
            val userName = userInfo?.nickname
            // A missing or non-numeric user id becomes 0. For example, "123" becomes 123 and "abc"
            // becomes 0.
            val userId = userInfo?.id?.toIntOrNull() ?: 0
            val data = AIDetailsData(userId, userName)
            list.add(0, data)
            val addRoleToSceneDialog = AddRoleToSceneDialog(this, list).apply {
                setTipListener(object : AddRoleToSceneDialog.TipListener {
                    override fun onItemClick(dataBean: AIDetailsData?, actorType: String?) {
                        // A null pick is treated as id 0.
                        val id = dataBean?.id ?: 0
                        // The dedupe runs only for a real id, so several slots can hold id-0
                        // picks.
                        if (id != 0) {
                            // 该角色已被其他位置选中时，清空其他位置
                            currentStoryDetailData?.roleList?.let {
                                for ((index, item) in it.withIndex()) {
                                    if (index != currentPosition) {
                                        // The same actor is matched by both id and type. For
                                        // example, if AI 7 sits in slot 0 and is picked for slot
                                        // 2, slot 0 is cleared.
                                        if (item.actorAiId == id && item.actorType == actorType) {
                                            item.actorType = null
                                            item.actorAiId = 0
                                            item.actorDisplayName = null
                                            item.avatarUrl = null
                                        }
                                    }
                                }
                            }
                        }
                        // The tapped slot gets the pick whether or not it was deduped.
                        currentStoryDetailData?.roleList?.get(currentPosition)?.actorType = actorType
                        currentStoryDetailData?.roleList?.get(currentPosition)?.actorAiId = id
                        currentStoryDetailData?.roleList?.get(currentPosition)?.actorDisplayName =
                            dataBean?.aiName
                        currentStoryDetailData?.roleList?.get(currentPosition)?.avatarUrl = dataBean?.avatar
                        sceneAddRoleAdapter?.notifyDataSetChanged()
                    }
                })
            }
            addRoleToSceneDialog.show()
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        storyId = intent.getStringExtra("storyId").toString()
        sceneAddRoleAdapter = SceneAddRoleAdapter(this)
        binding.roleRecyclerView.adapter = sceneAddRoleAdapter
        binding.roleRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Converts 12 dp to pixels for the row spacing. At a density of 2.0 this is 24 px.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            12.0f,
            resources.displayMetrics
        ).toInt()
        // Converts 0 dp, so this value is always 0 px.
        val topDecoration = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0.0f,
            resources.displayMetrics
        ).toInt()
        binding.roleRecyclerView.addItemDecoration(
            SpacesItemDecoration(spacing, topDecoration)
        )
        // Its result arrives in the storyDetailResult observer, which fills the header and the
        // role rows.
        viewModel.storyDetail(storyId.toString())
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value, "other", "userInto",
            "创建剧情页面", BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
            BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc, "剧情创建页展示", "首页", ""
        )
        FontManager.applyFont(binding.plotDesc)
        FontManager.applyFont(binding.plotTitle, 2)
        FontManager.applyFont(binding.title, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        // The adapter is used through ?., so the listener is set only if the adapter already
        // exists.
        sceneAddRoleAdapter?.setOnItemClickListener(object : SceneAddRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RoleList) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value, "other",
                    "userClick", "创建剧情页面", BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                    BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                    "点击加入角色按钮", "首页", ""
                )
                currentPosition = position
                // This loader is dismissed by the intimacyListResult observer.
                loadingDialog.show()
                viewModel.intimacyList("", null)
            }
        })
        binding.intoPlot.setOnClickListener {
            // Validation runs before any tracking or unlock step, so a screen with invalid slots
            // sends nothing.
            if (!createPlotChatDetermination()) return@setOnClickListener
            val unlocked = currentStoryDetailData?.unlocked == true
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.value, "other",
                "userClick", "创建剧情页面", BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                BehaviorTrigger.AI_CREATE_PLOT_CHAT_EVENT.desc,
                if (unlocked) "已解锁进入剧情" else "未解锁进入剧情", "首页", ""
            )
            // The story id is passed as null when it is blank or the text "null". The granted
            // UnlockGrant is handed to createPlotChat.
            V5UnlockManager.unlock(
                this,
                V5UnlockPoint.AI_V5_SQUARE_STORY,
                null,
                storyId?.takeIf { it.isNotBlank() && it != "null" },
                AdTrigger.AI_CREATE_PLOT_UNLOCK.value
            ) { result ->
                createPlotChat(result)
            }
        }
    }

    /**
     * Counts the slots whose actorType is non-empty. It needs at least 2 of them, and one of them
     * must have the type "USER". For example, USER plus an AI passes, two AIs fail the user check,
     * and USER alone fails the count. A null adapter counts as empty.
     */
    private fun createPlotChatDetermination(): Boolean {
        val rolesWithValidActor = sceneAddRoleAdapter?.dataBean
            ?.filter { !it.actorType.isNullOrEmpty() } ?: emptyList()
        if (rolesWithValidActor.size < 2) {
            ToastUtil.showMessage("至少选择2个角色")
            return false
        }
        val containsUser = rolesWithValidActor.any { it.actorType == "USER" }
        if (!containsUser) {
            ToastUtil.showMessage("未选择用户自己")
            return false
        }
        return true
    }

    private fun createPlotChat(result: UnlockGrant) {
        // A blank operationId stops here before any request is made.
        if (result.operationId.isBlank()) {
            ToastUtil.showMessage("解锁信息已失效，请退出重进")
            return
        }
        // The story id must parse as a positive Long. For example, "42" becomes 42, while "null"
        // becomes 0 and is rejected.
        val dbId = storyId?.toLongOrNull() ?: 0L
        if (dbId <= 0L) {
            ToastUtil.showMessage("剧情信息加载失败，请稍后重试")
            return
        }
        // Uses the same non-empty actorType filter as the validation, so only the filled slots are
        // bound.
        val roleBindings = sceneAddRoleAdapter?.dataBean
            ?.filter { !it.actorType.isNullOrEmpty() }
            ?.map {
                V5StoryRoleBinding(
                    roleSlotCode = it.roleId,
                    actorType = it.actorType.toString(),
                    actorAiId = it.actorAiId
                )
            } ?: emptyList()
        // The loader is hidden by either the storySelectRolesResult observer or the
        // storySelectRolesError observer.
        loadingDialog.show()
        viewModel.storySelectRoles(
            operationId = result.operationId,
            resourceId = result.resourceId.takeUnless { it.isNullOrBlank() } ?: dbId.toString(),
            dbId = dbId,
            roles = roleBindings,
            entryScene = "STORY"
        )
    }
}
