/*
 * Shows the harem page: a list of palace slots, plus entry points for adding a role, expanding
 * palaces, the limited-time dungeon and the group photo. Each action calls the view model, and the
 * LiveData observers registered in initObserver continue the flow when results arrive. The pending
 * flags make sure only results this fragment asked for are acted on. The dungeon entry runs as a
 * chain: status, then state, then config if no storyId is cached, then unlock query, then story
 * enter, then the chat activity. Any failure along the way falls back to opening
 * HaremDungeonActivity. Adding a role runs intimacy list, then picker dialog, then unlock flow,
 * then join, then an overview refresh.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.harem

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.app.R
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.app.common.utils.FubenManager
import com.melrano.count.app.common.utils.FubenState
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.app.common.utils.RemoteFontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.harem.Slots
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.app.databinding.FragmentHaremBinding
import com.melrano.count.app.ui.activity.harem.HaremDungeonActivity
import com.melrano.count.app.ui.activity.harem.HaremDungeonChatActivity
import com.melrano.count.app.ui.activity.harem.HaremGroupPhotoSelectActivity
import com.melrano.count.app.ui.adapter.harem.PalaceAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.V5UnlockFlow
import com.melrano.count.app.ui.dialog.harem.AddRoleToHaremDialog
import com.melrano.count.app.ui.dialog.harem.FubenDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem.HaremViewModel
import java.util.UUID

/**
 * 后宫页：宫殿列表、入宫、扩建宫殿、限时副本与御园合影入口。
 */
class HaremFragment : BaseFragment<FragmentHaremBinding, HaremViewModel>() {
    /**
     * Assigned only in setupPalaceList, which initData calls. The overview and expand observers
     * call setData on it, so it must exist before their first result arrives.
     */
    private lateinit var palaceAdapter: PalaceAdapter
    /**
     * Set by requestAddRoleList and cleared by releaseAddRoleEntry. While true, repeated taps are
     * ignored. intimacyListResult is handled only while it is true, so a list arriving after the
     * user cancelled the loading dialog is dropped.
     */
    private var pendingAddRoleEntry: Boolean = false
    /**
     * Holds the latest slots from the overview or expand results. openDungeonActivity reads it, so
     * before the first result the dungeon opens with empty role lists.
     */
    private var haremSlots: List<Slots> = mutableListOf()

    /** 是否正在等待副本状态以处理限时副本入口 */
    private var pendingFubenEntry = false

    /** 待查询副本解锁的 resourceId */
    private var pendingFubenStoryId = ""

    /**
     * True from the moment a config fetch or unlock query starts until one terminal outcome: the
     * chat room, HaremDungeonActivity, or a plain loading dismissal. Config, unlock, story-enter
     * and apiException results are ignored while it is false.
     */
    private var pendingFubenQuery = false

    /**
     * Lazy, so the cast of the host to BaseActivity happens only on the first expand or join. The
     * cast throws if the host is not a BaseActivity.
     */
    private val unlockFlow by lazy { V5UnlockFlow(activity as BaseActivity<*, *>, viewModel, this) }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHaremBinding {
        return FragmentHaremBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Replaces the cached slots as well as the adapter data, so a later dungeon launch sees
        // the expanded palace list.
        viewModel.haremExpandResult.observe(this) { data ->
            haremSlots = data.slots
            palaceAdapter.setData(data.slots)
            ToastUtil.showMessage("宫殿扩建成功")
        }
        viewModel.haremOverviewResult.observe(this) { data ->
            LogUtil.d("HaremFragment", "haremOverviewResult: $data")
            haremSlots = data.slots
            palaceAdapter.setData(data.slots)
        }
        // Acts only when the dungeon tap set pendingFubenEntry. The flag is cleared before the
        // status is stored, so a repeated emission cannot start the flow twice. A null payload
        // makes data!! throw.
        viewModel.haremDungeonStatusResult.observe(this) { data ->
            if (!pendingFubenEntry) return@observe
            pendingFubenEntry = false
            FubenManager.updateStatus(mContext, data!!)
            handleFubenEntry()
        }
        viewModel.haremDungeonStatusError.observe(this) {
            if (!pendingFubenEntry) return@observe
            pendingFubenEntry = false
            ToastUtil.showMessage("获取限时副本状态失败，请稍后重试")
        }

        // The config is always stored in FubenManager, including the prefetch started in initData.
        // The flow continues only while a query is pending. A null or zero storyId skips the
        // unlock step and opens HaremDungeonActivity.
        viewModel.haremDungeonConfigResult.observe(this) { data ->
            FubenManager.updateConfig(data)
            if (!pendingFubenQuery) return@observe
            val storyId = data?.storyId ?: 0L
            if (storyId > 0) {
                queryFubenUnlock(storyId.toString())
            } else {
                pendingFubenQuery = false
                hidePageLoading()
                openDungeonActivity()
            }
        }
        viewModel.haremDungeonConfigError.observe(this) {
            if (!pendingFubenQuery) return@observe
            pendingFubenQuery = false
            hidePageLoading()
            openDungeonActivity()
        }
        // unlockQueryResult is shared with other unlock points, so events with another
        // businessCode are ignored. When the unlock is granted and roles are already selected,
        // pendingFubenQuery and the loading dialog stay up until storyEnterResult arrives. Every
        // other case ends the flow in HaremDungeonActivity.
        viewModel.unlockQueryResult.observe(this) { event ->
            if (!pendingFubenQuery) return@observe
            if (event?.businessCode != V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code) return@observe
            if (event?.granted == true) {
                if (!FubenManager.hasSelectedRoles(mContext, pendingFubenStoryId)) {
                    pendingFubenQuery = false
                    hidePageLoading()
                    openDungeonActivity()
                    return@observe
                }
                // 已解锁且已选角 → 直接进入副本
                viewModel.storyEnter(pendingFubenStoryId)
            } else {
                pendingFubenQuery = false
                hidePageLoading()
                openDungeonActivity()
            }
        }
        // A positive roomId, for example 12, opens the chat with the extra "12" as a string. A
        // roomId of 0 or below falls back to HaremDungeonActivity.
        viewModel.storyEnterResult.observe(this) { data ->
            if (!pendingFubenQuery) return@observe
            pendingFubenQuery = false
            hidePageLoading()
            if (data.roomId > 0) {
                val intent = Intent(requireActivity(), HaremDungeonChatActivity::class.java)
                intent.putExtra("roomId", data.roomId.toString())
                requireActivity().startActivity(intent)
            } else {
                openDungeonActivity()
            }
        }
        viewModel.storyEnterError.observe(this) {
            if (!pendingFubenQuery) return@observe
            pendingFubenQuery = false
            hidePageLoading()
            openDungeonActivity()
        }
        // A generic API failure ends whichever flow is waiting. The add-role loading is released
        // first, then the dungeon query, if pending, falls back to HaremDungeonActivity.
        viewModel.apiException.observe(this) {
            releaseAddRoleEntry()
            if (!pendingFubenQuery) return@observe
            pendingFubenQuery = false
            hidePageLoading()
            openDungeonActivity()
        }
        // Only the add-role flow listens here; dungeon-query failures are handled by the dedicated
        // error observers above.
        viewModel.errorState.observe(this) {
            releaseAddRoleEntry()
        }
        // releaseAddRoleEntry runs before the dialog opens, so the loading is hidden and new
        // add-role taps work again. A null list makes list!! throw. If the tapped item's dataBean
        // is null, the role id becomes the string "null".
        viewModel.intimacyListResult.observe(this) { list ->
            if (!pendingAddRoleEntry) return@observe
            releaseAddRoleEntry()
            LogUtil.d("HaremFragment", "intimacyListResult: $list")
            val addRoleToHaremDialog = AddRoleToHaremDialog(mContext, list!!)
            addRoleToHaremDialog.setTipListener(object : AddRoleToHaremDialog.TipListener {
                override fun onItemClick(view: View?, position: Int, dataBean: AIDetailsData?) {
                    viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userClick", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "入宫-选中角色-"+dataBean?.id+"-"+dataBean?.aiName, "启动页", "")
                    showAddRoleDialog(dataBean?.id.toString(), addRoleToHaremDialog)
                }
            })
            addRoleToHaremDialog.show()
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userInto", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "入宫-选角展示", "启动页", "")
        }

        // On a confirmed join, the overview is refreshed so the new occupant appears in the palace
        // list.
        viewModel.haremJoinResult.observe(this) { joined ->
            LogUtil.d("HaremFragment", "haremJoinResult: $joined")
            // Only a join the server confirmed is reported and toasted as joined.
            if (joined != true) return@observe
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "other", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "入宫-解锁成功", "启动页", "")
            viewModel.haremOverview()
            ToastUtil.showMessage("加入后宫成功")
        }
    }

    /**
     * initData already requests the overview, so the first onResume is skipped to avoid a
     * duplicate request. Every later resume refreshes.
     */
    private var skipFirstResume = true

    override fun onResume() {
        super.onResume()
        if (skipFirstResume) {
            skipFirstResume = false
            return
        }
        viewModel.haremOverview()
    }

    /**
     * A show/hide switch in a fragment transaction does not trigger onResume, so the list is
     * refreshed here whenever the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            viewModel.haremOverview()
        }
    }

    override fun initData() {
        super.initData()
        applyStatusBarInsetToTitle()
        // For example, a 1080 px wide screen gives 1080 × 0.62 = 669.6, which toInt truncates to
        // 669 px.
        val titleWidth = (resources.displayMetrics.widthPixels * TITLE_WIDTH_RATIO).toInt()
        binding.ivTitleAnim.layoutParams = binding.ivTitleAnim.layoutParams.apply {
            width = titleWidth
        }
        binding.ivTitleAnim.setFadeFromBottom(true)
        GlideUtil.loadGif(mContext, R.drawable.harem_title_img_anim, binding.ivTitleAnim)
        GlideUtil.loadGif(mContext, R.drawable.fuben, binding.ivFubenAnim)
        setupPalaceList()
        viewModel.haremOverview()
        updateFubenDot()
        viewModel.haremDungeonConfig()
        viewModel.aiScriptList()
        viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userInto", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "后宫页面展示|event=page_view|source=后宫页", "启动页", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RemoteFontManager.applyFont(binding.title, "source_han_serif_cn_heavy.otf")
    }

    private fun applyStatusBarInsetToTitle() {
        // The top padding equals the status bar inset plus 20 dp. For example, a 72 px status bar
        // at density 3 gives 72 + 60 = 132 px. Padding is updated only when it differs, and the
        // insets are returned unconsumed for other views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.title) { target, insets ->
            val targetTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top +
                (TITLE_TOP_GAP_DP * resources.displayMetrics.density).toInt()
            if (target.paddingTop != targetTop) {
                target.updatePadding(top = targetTop)
            }
            insets
        }
        // Requests a new inset dispatch so the listener runs even if insets were already
        // dispatched before it was set.
        ViewCompat.requestApplyInsets(binding.title)
    }

    override fun initClick() {
        super.initClick()
        binding.addPalace.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userClick", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "点击扩建按钮", "启动页", "")
            showAddPalaceDialog()
        }
        binding.addRole.setOnClickListener {
            requestAddRoleList("点击入宫按钮")
        }
        binding.ivFuben.setOnClickListener {
            // Taps are ignored while a status request or a dungeon query is still in flight.
            if (pendingFubenEntry || pendingFubenQuery) return@setOnClickListener
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userClick", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "点击限时副本入口|event=entry_click|target=limited_dungeon", "启动页", "")
            markFubenDotClicked()
            // The flag must be set before the request so the status observers accept the reply.
            pendingFubenEntry = true
            viewModel.haremDungeonStatus()
        }
        binding.garden.setOnClickListener {
            // 御园合影入口
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userClick", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "点击御园合影入口|event=entry_click|target=group_photo", "启动页", "")
            val activity = requireActivity()
            activity.startActivity(Intent(activity, HaremGroupPhotoSelectActivity::class.java))
        }
    }

    private fun trackEnterPalace(target: String) {
        viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userClick", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "$target|event=enter_palace|target=enter_palace", "启动页", "")
    }

    /**
     * The red dot stays visible until the dungeon entry is tapped once. The fuben_dot_clicked flag
     * persists that across launches.
     */
    private fun updateFubenDot() {
        val clicked = SpUtil.getBoolean(mContext, "fuben_dot_clicked", false)
        binding.ivFubenDot.visibility = if (clicked) View.GONE else View.VISIBLE
    }

    private fun markFubenDotClicked() {
        SpUtil.putBoolean(mContext, "fuben_dot_clicked", true)
        binding.ivFubenDot.visibility = View.GONE
    }

    // ===== 副本入口状态机 =====

    private fun handleFubenEntry() {
        // NOT_STARTED shows the info dialog, ONGOING continues to the unlock query, and ENDED only
        // shows a toast.
        when (FubenManager.state(mContext)) {
            FubenState.NOT_STARTED -> showFubenTipDialog()
            FubenState.ONGOING -> startFubenQuery()
            FubenState.ENDED -> ToastUtil.showMessage("活动已结束，敬请期待下轮开启")
        }
    }

    /** 副本进行中：已有 storyId 则查询解锁，否则先拉取副本配置 */
    private fun startFubenQuery() {
        // Uses the cached config when it has a storyId. Otherwise it fetches the config, and the
        // config observer resumes the query.
        val config = FubenManager.config()
        val storyId = config?.storyId ?: 0L
        if (storyId > 0) {
            queryFubenUnlock(storyId.toString())
        } else {
            pendingFubenQuery = true
            showPageLoading()
            viewModel.haremDungeonConfig()
        }
    }

    /**
     * A fresh random UUID string is passed as the first argument of every query.
     * pendingFubenStoryId is stored for the selected-roles check and for storyEnter.
     */
    private fun queryFubenUnlock(storyId: String) {
        pendingFubenQuery = true
        pendingFubenStoryId = storyId
        showPageLoading()
        viewModel.unlockQuery(UUID.randomUUID().toString(), V5UnlockPoint.HAREM_DUNGEON_UNLOCK.code, null, storyId)
    }

    private fun openDungeonActivity() {
        // Only occupied slots with a nonzero aiId are passed on. The four extras are parallel
        // lists of equal length in slot order. Null names and avatars become empty strings, so the
        // indexes stay aligned.
        val selectedSlots = haremSlots.filter { it.occupied && it.aiId != 0 }
        val intent = Intent(requireContext(), HaremDungeonActivity::class.java)
        intent.putIntegerArrayListExtra("extra_ha_ai_ids", ArrayList(selectedSlots.map { it.aiId }))
        intent.putStringArrayListExtra("extra_ha_ai_names", ArrayList(selectedSlots.map { it.aiName ?: "" }))
        intent.putStringArrayListExtra("extra_ha_ai_avatars", ArrayList(selectedSlots.map { it.avatar ?: "" }))
        intent.putIntegerArrayListExtra("extra_ha_ai_intimacy", ArrayList(selectedSlots.map { it.intimacyValue }))
        requireActivity().startActivity(intent)
    }

    // ===== 页面 Loading =====

    /** 显示宿主页面的 Loading */
    private fun showPageLoading() {
        (activity as? BaseActivity<*, *>)?.loadingDialog?.show()
    }

    /** 隐藏宿主页面的 Loading */
    private fun hidePageLoading() {
        (activity as? BaseActivity<*, *>)?.loadingDialog?.apply {
            // Clears the cancel listener that requestAddRoleList installs, so a later use of the
            // shared loading dialog does not trigger the add-role release.
            setCancelClickListener(null)
            dismiss()
        }
    }

    /**
     * Returns at once when no add-role request is pending. This way error observers do not hide a
     * loading dialog that belongs to the dungeon query.
     */
    private fun releaseAddRoleEntry() {
        if (!pendingAddRoleEntry) return
        pendingAddRoleEntry = false
        hidePageLoading()
    }

    // ===== 副本弹窗 =====

    private fun showFubenTipDialog() {
        val config = FubenManager.config()
        viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userInto", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "限时副本未开启弹窗展示|event=fuben_popup_show|target=limited_dungeon", "启动页", "")
        FubenDialog(
            context = requireContext(),
            content = FubenManager.notEnabledText(),
            imageUrl = config?.popupImageUrl,
        ).show()
    }

    /**
     * A tap on an empty palace goes through the same guarded add-role request as the add button,
     * with a different tracking label.
     */
    private fun setupPalaceList() {
        palaceAdapter = PalaceAdapter(mContext)
        binding.rvPalaces.layoutManager = LinearLayoutManager(mContext)
        binding.rvPalaces.adapter = palaceAdapter
        palaceAdapter.setOnEmptyPalaceClick {
            requestAddRoleList("点击空宫殿入宫")
        }
    }

    /**
     * The loading dialog's cancel action releases the flag, which lets the user back out. Any
     * intimacy list that arrives later is then ignored by its observer.
     */
    private fun requestAddRoleList(target: String) {
        if (pendingAddRoleEntry) return
        pendingAddRoleEntry = true
        trackEnterPalace(target)
        val baseActivity = activity as? BaseActivity<*, *>
        baseActivity?.loadingDialog?.setCancelClickListener {
            releaseAddRoleEntry()
        }
        showPageLoading()
        viewModel.intimacyList("", null)
    }

    // ===== 扩建：解锁后扩建宫殿 =====

    private fun showAddPalaceDialog() {
        viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userInto", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "扩建宫殿弹窗展示", "启动页", "")
        // The callback runs only after the unlock is granted. The expand request uses that grant's
        // operationId and resourceId, and the result refreshes the slots through
        // haremExpandResult.
        unlockFlow.unlock(V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code, desc = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code) { grant ->
            viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "other", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "扩建宫殿-解锁成功", "启动页", "")
            viewModel.haremExpand(grant.operationId, grant.resourceId)
        }
    }

    // ===== 入宫：解锁后加入后宫 =====

    private fun showAddRoleDialog(roleId: String, addRoleToHaremDialog: AddRoleToHaremDialog) {
        viewModel.behaviorAdd(BehaviorTrigger.AI_HAREM_EVENT.value, "other", "userInto", "后宫页", BehaviorTrigger.AI_HAREM_EVENT.desc, BehaviorTrigger.AI_HAREM_EVENT.desc, "入宫-展示", "启动页", "")
        // A non-numeric roleId is passed as null in the numeric argument. A null or blank
        // resourceId falls back to roleId. The picker dialog closes only once the unlock is
        // granted.
        unlockFlow.unlock(V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK.code, roleId.toIntOrNull(), roleId) { grant ->
            viewModel.haremJoin(roleId, grant.operationId, grant.resourceId.orEmpty().ifBlank { roleId })
            addRoleToHaremDialog.dismiss()
        }
    }

    private companion object {
        /**
         * The title image width as a fraction of screen width, and the extra top gap in dp added
         * below the status bar.
         */
        const val TITLE_WIDTH_RATIO = 0.62f
        const val TITLE_TOP_GAP_DP = 20
    }
}
