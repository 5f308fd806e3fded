/*
 * Runs the profile ("mine") tab: it shows user info, membership expiry, identity badges, the
 * user's role list, a banner, the coin balance and an invite-code entry, and links to the other
 * account pages. Lifecycle callbacks and click handlers only send requests to the view model. All
 * screen updates happen in the LiveData observers set up in initObserver. A nickname or avatar
 * change goes through three steps: ask for edit options, then pay nothing, reuse an existing
 * unlock or run the unlock flow, then submit. The pendingProfileEdit and waitingInviteBind fields
 * decide which flow the shared apiException and errorState observers report an error to.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.mine

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.extensions.dpToPx
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.CustomerUtils
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.QiniuUploader
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.SpUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.config.AppDataManager
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.BehaviorTrigger
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.V5MyIdentityBadgeData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentMineBinding
import com.melrano.count.w452704340b334e029280e38042cab185.manage.PageEventTrack
import com.melrano.count.w452704340b334e029280e38042cab185.manage.TrackPage
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.BackpackActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.ChatRecordActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.CurrencyActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.CurrencyDetailsActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.FeedbackActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.InviteActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.MainActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.OrderListActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PostActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.SettingActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.TaskActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VideoActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.VipNewActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat.MainChatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.app.ui.activity.square.CreateRoleActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.adapter.mine.MineAdapter
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog2
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.V5UnlockFlow
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine.MineViewModel
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * Data is fetched in initData and fetched again in onResume, in onHiddenChanged when the fragment
 * is shown, and on pull-to-refresh, so the observers can run many times over the fragment's life.
 */
class MineFragment : BaseFragment<FragmentMineBinding, MineViewModel>() {
    private val TAG = "MineFragment"

    private companion object {
        const val DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss"
        /**
         * An expiry more than this many years after now is shown as a permanent membership instead
         * of a date.
         */
        const val PERMANENT_MEMBER_YEARS = 50L
    }

    /**
     * Built the first time it is used, so the fragment must be attached and its host activity must
     * be a BaseActivity when a profile edit first needs it. The same instance is reused for every
     * later edit.
     */
    private val unlockFlow by lazy {
        V5UnlockFlow(requireActivity() as BaseActivity<*, *>, viewModel, this)
    }
    /**
     * Stays null until initData creates it, and every use goes through a safe call, so any use
     * before that point does nothing.
     */
    private var mineAdapter: MineAdapter? = null


    /**
     * App-wide ads view model, passed to every ad state delegate this screen creates.
     */
    val adsViewModel by lazy {
        App.adsViewModel
    }
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMineBinding {
        return FragmentMineBinding.inflate(inflater, container, false)
    }
    override fun getViewModelClass(): Class<MineViewModel> {
        return MineViewModel::class.java
    }
    override fun initObserver() {
        super.initObserver()
        viewModel.userInfoResult.observe(this) {
            renderUserInfo(it)
        }
        // Replaces the whole role list and redraws all items; no partial diff is done.
        viewModel.myRoleListResult.observe(this) {
            mineAdapter?.setData(it)
            mineAdapter?.notifyDataSetChanged()
        }
        // Only the first banner is used. An empty list returns early, so the card stays hidden as
        // initData left it.
        viewModel.bannerListResult.observe(this) { list ->
            val banner = list.firstOrNull() ?: return@observe
            binding.bannerCard.visibility = View.VISIBLE
            GlideUtil.loadImage(mContext, banner.imageUrl, binding.banner)
            binding.banner.setOnClickListener { onBannerClick(banner) }
        }
        viewModel.coinBalanceResult.observe(this) {
            binding.currencyCoin.text = it.totalCoin.toString()
        }
        // Only a true result shows a toast; false is just logged.
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            if (it) {
                ToastUtil.showMessage("更改成功")
            }

        }

        // A successful avatar upload becomes an AVATAR profile edit that uses the returned URL. A
        // blank URL is ignored.
        viewModel.uploadImageResult.observe(this) { imageUrl ->
            if (imageUrl.isNotBlank()) {
                requestProfileEdit("AVATAR", imageUrl)
            }
        }

        viewModel.uploadImageError.observe(this) { message ->
            ToastUtil.showMessage(message ?: "头像上传失败，请稍后重试")
        }

        // Options are used only while an edit is pending. An emission that arrives after the
        // pending edit was cleared is ignored.
        viewModel.profileEditOptionsResult.observe(this) { options ->
            val pendingEdit = pendingProfileEdit ?: return@observe
            LogUtil.d(
                TAG,
                "profileEditOptions: field=${pendingEdit.fieldCode}, firstFree=${options.firstEditFree}, retry=${options.retryRequired}, businessCode=${options.businessCode}, resourceId=${options.resourceId}, unlocked=${options.unlock?.unlocked}, operationId=${options.unlock?.operationId}"
            )
            // The server's retry id is used only when it asks for a retry and gives a non-blank
            // id. Otherwise the local UUID from requestProfileEdit is used. Example:
            // retryRequired=true with retryRequestId="abc" submits "abc"; retryRequired=true with
            // a blank id falls back to the UUID.
            val retryRequestId = if (options.retryRequired && !options.retryRequestId.isNullOrBlank()) {
                options.retryRequestId
            } else {
                pendingEdit.requestId
            }

            when {
                // The branches are checked in order, so a free first edit is submitted with an
                // empty operation id even when unlock data is also present.
                options.firstEditFree -> submitProfileEdit(pendingEdit, retryRequestId = retryRequestId, operationId = "")
                // When the resource is already unlocked, the unlock's operationId is sent, falling
                // back to retryOperationId when that is null.
                options.unlock?.unlocked == true -> submitProfileEdit(
                    pendingEdit,
                    retryRequestId = retryRequestId,
                    operationId = options.unlock?.operationId ?: options.retryOperationId
                )

                // A business code means payment or an ad is needed. The unlock flow runs with
                // resourceId, which falls back to the field code, and on success the edit is
                // submitted with the operation id the flow recorded.
                !options.businessCode.isNullOrBlank() -> {
                    unlockFlow.unlock(
                        contentType = options.businessCode,
                        aiId = null,
                        resourceId = options.resourceId ?: pendingEdit.fieldCode,
                        title = profileEditTitle(),
                        desc = "换新昵称和头像，让 TA 眼前一亮、再心动一次。",
                        adTrigger = AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                        onAdNotFinished = null
                    ) {
                        submitProfileEdit(pendingEdit, retryRequestId = retryRequestId, operationId = unlockFlow.lastOperationId)
                    }
                }

                else -> {
                    // The pending edit is cleared so later errors are not reported as profile-edit
                    // failures.
                    pendingProfileEdit = null
                    ToastUtil.showMessage("解锁信息获取失败，请重试")
                }
            }
        }

        // The pending edit is read before it is cleared, so that on success the nickname or avatar
        // can be updated right away from the submitted value without fetching again. Any result
        // that is not a success is shown as waiting for review.
        viewModel.profileEditSubmitResult.observe(this) { result ->
            val pendingEdit = pendingProfileEdit
            // Closes the loading dialog that submitProfileEdit opened.
            hostLoadingDialog()?.dismiss()
            pendingProfileEdit = null
            LogUtil.d(TAG, "profileEditSubmit: status=${result.status}, firstFree=${result.firstFree}")
            if (result.isSucceeded) {
                ToastUtil.showMessage("修改成功")
                pendingEdit?.let {
                    when (it.fieldCode) {
                        "NICKNAME" -> binding.name.text = it.value
                        "AVATAR" -> GlideUtil.loadCircleImage(mContext, it.value, binding.headImg)
                    }
                }
            } else {
                ToastUtil.showMessage("提交成功，正在等待审核")
            }
        }
        viewModel.customCreatePermissionResult.observe(this){
            LogUtil.d(TAG, "customCreatePermissionResult: $it")
            // When an unlock is needed, the reward-ad dialog opens. Otherwise the create-role page
            // opens directly.
            if (it.needUnlock){
                showCreateRoleDialog()

            }else{
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            }
        }
        // Emitted after completeLookAds asks the server to unlock. Only a true result opens the
        // create-role page.
        viewModel.customRoleUnlockResult.observe(this) {
            if (it) {
                //解锁成功
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            }
        }
        viewModel.inviteRelationResult.observe(this) {
            inviteBound = it.bound
            updateInviteEntryVisibility()
        }
        // On a successful bind: clear the in-flight flag, report success, empty the input, hide
        // the entry for good, and fetch user info again.
        viewModel.inviteBindResult.observe(this) {
            waitingInviteBind = false
            reportInviteBindSubmit(success = true)
            ToastUtil.showMessage("绑定成功")
            binding.inviteCode.setText("")
            inviteBound = true
            updateInviteEntryVisibility()
            viewModel.findUserInfo()
        }
        // This error stream is shared by every request on the view model. The two flags decide
        // which flow takes the error. If both are set, the same error clears both flows and shows
        // two toasts.
        viewModel.apiException.observe(this) {
            if (pendingProfileEdit != null) {
                pendingProfileEdit = null
                hostLoadingDialog()?.dismiss()
                LogUtil.d(TAG, "profile edit exception: ${it.code} ${it.msg}")
                ToastUtil.showMessage(it.msg ?: "修改失败，请稍后重试")
            }
            if (waitingInviteBind) {
                waitingInviteBind = false
                reportInviteBindSubmit(success = false)
                ToastUtil.showMessage(it.msg ?: "绑定失败，请稍后重试")
            }
        }
        // Same routing as apiException, for plain error messages. A null message falls back to the
        // default text of each flow.
        viewModel.errorState.observe(this) {
            if (pendingProfileEdit != null) {
                pendingProfileEdit = null
                hostLoadingDialog()?.dismiss()
                LogUtil.d(TAG, "profile edit error: $it")
                ToastUtil.showMessage(it ?: "修改失败，请稍后重试")
            }
            if (waitingInviteBind) {
                waitingInviteBind = false
                reportInviteBindSubmit(success = false)
                ToastUtil.showMessage(it ?: "绑定失败，请稍后重试")
            }
        }
    }

    /**
     * Called first with the cached App.userInfo and then on each fetch, so every field must handle
     * missing values without wiping good data where possible.
     */
    private fun renderUserInfo(info: UserInfoData) {
        GlideUtil.loadCircleImage(mContext, info.avatarUrl, binding.headImg)
        // A blank nickname keeps whatever text is already shown instead of clearing it.
        if (!info.nickname.isNullOrBlank()) {
            binding.name.text = info.nickname
        }
        (info.uid?.takeIf { it.isNotBlank() } ?: info.id)
            ?.takeIf { it.isNotBlank() }
            ?.let { binding.userId.text = "UID：$it" }
        // A frame URL shows that image. Without one, the image is cleared, and the view stays
        // visible with no image only when hasExclusiveAvatarFrame is true.
        if (!info.avatarFrameUrl.isNullOrEmpty()) {
            GlideUtil.loadImage(mContext, info.avatarFrameUrl, binding.headImgBorder)
            binding.headImgBorder.visibility = View.VISIBLE
        } else {
            binding.headImgBorder.setImageResource(0)
            binding.headImgBorder.visibility = if (info.hasExclusiveAvatarFrame == true) View.VISIBLE else View.GONE
        }
        binding.vipIcon.visibility =
            if (info.hasPermanentDiamondMember == true) View.VISIBLE else View.GONE
        // A blank expiry counts as no membership and hides the line. take(10) keeps the date part,
        // so "yyyy-MM-dd HH:mm:ss" shows as "yyyy-MM-dd".
        val expireTime = info.expireTime?.takeIf { it.isNotBlank() }
        if (expireTime != null) {
            binding.vipTime.visibility = View.VISIBLE
            binding.vipTime.text =
                if (expireTime.isPermanentMember()) {
                    "会员到期：永久会员"
                } else {
                    "会员到期：${expireTime.take(10)}"
                }
        } else {
            binding.vipTime.visibility = View.GONE
        }
        renderIdentityBadges(info.identityBadges)
        // Account age feeds the invite-entry rule together with inviteBound, so visibility is
        // recomputed every time user info arrives.
        accountCreatedOver24Hours = info.createTime.isAccountCreatedOver24Hours()
        updateInviteEntryVisibility()
    }

    /**
     * Rebuilds the badge row from scratch on each call, so repeated renders never stack duplicate
     * views. Badges with null or blank image URLs are skipped.
     */
    private fun renderIdentityBadges(badges: List<V5MyIdentityBadgeData>?) {
        binding.vipBadgeLayout.removeAllViews()
        val imageUrls = badges.orEmpty()
            .mapNotNull { it.imageUrl?.takeIf { url -> url.isNotBlank() } }
        if (imageUrls.isEmpty()) {
            binding.vipBadgeLayout.visibility = View.GONE
            return
        }

        binding.vipBadgeLayout.visibility = View.VISIBLE
        // Every badge has a fixed 27dp height and a width that follows the image's aspect ratio.
        // Badges after the first get a 6dp start margin.
        val badgeHeight = 27.dpToPx()
        val badgeSpacing = 6.dpToPx()
        imageUrls.forEachIndexed { index, imageUrl ->
            val imageView = ImageView(mContext).apply {
                adjustViewBounds = true
                scaleType = ImageView.ScaleType.FIT_CENTER
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    badgeHeight
                ).apply {
                    if (index > 0) {
                        marginStart = badgeSpacing
                    }
                }
            }
            GlideUtil.loadImage(mContext, imageUrl, imageView)
            binding.vipBadgeLayout.addView(imageView)
        }
    }

    /**
     * The entry shows only while the user has not bound a code and the account is under 24 hours
     * old. A missing or unparseable createTime counts as under 24 hours, so the entry stays
     * visible.
     */
    private fun updateInviteEntryVisibility() {
        val shouldShow = !inviteBound && !accountCreatedOver24Hours
        binding.inviteCodeLayout.isVisible = shouldShow
    }

    private var accountCreatedOver24Hours = false

    /**
     * An all-digit value is an epoch timestamp: 10 digits or fewer is read as seconds and
     * multiplied by 1000, and longer values are read as milliseconds. Other text has 'T' replaced
     * by a space, is cut to 19 characters and is parsed as yyyy-MM-dd HH:mm:ss. Empty input or a
     * parse failure returns false.
     */
    private fun String?.isAccountCreatedOver24Hours(): Boolean {
        val value = this?.trim().orEmpty()
        if (value.isEmpty()) {
            return false
        }
        return try {
            val created = if (value.all { it.isDigit() }) {
                val timestamp = value.toLong()
                val millis = if (value.length <= 10) timestamp * 1000 else timestamp
                Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDateTime()
            } else {
                LocalDateTime.parse(
                    value.replace('T', ' ').take(19),
                    DateTimeFormatter.ofPattern(DATE_TIME_PATTERN)
                )
            }
            // toHours truncates, so an account created 23h59m ago gives 23 and still counts as
            // new. Both times are in the device's default zone.
            Duration.between(created, LocalDateTime.now()).toHours() >= 24
        } catch (e: Exception) {
            LogUtil.d(TAG, "parse createTime failed: $this")
            false
        }
    }

    /**
     * Uses the same text format as createTime. A parse failure returns false, so the expiry shows
     * as its date prefix instead of as permanent.
     */
    private fun String.isPermanentMember(): Boolean {
        return try {
            val expireAt = LocalDateTime.parse(
                replace('T', ' ').take(19),
                DateTimeFormatter.ofPattern(DATE_TIME_PATTERN)
            )
            expireAt.isAfter(LocalDateTime.now().plusYears(PERMANENT_MEMBER_YEARS))
        } catch (e: Exception) {
            LogUtil.d(TAG, "parse expireTime failed: $this")
            false
        }
    }

    override fun initData() {
        super.initData()

        // The cached user info is drawn first so the header is not empty while the fetch runs.
        App.userInfo?.let { renderUserInfo(it) }
        viewModel.findUserInfo()
        viewModel.getMyRoleList()
        viewModel.bannerList()
        viewModel.coinBalance()
        viewModel.inviteRelation()
        // The banner card starts hidden and only the banner observer makes it visible.
        binding.bannerCard.visibility = View.GONE

        mineAdapter = MineAdapter(mContext)
        // The role list scrolls horizontally.
        val linearLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = mineAdapter
        // Logs a page-view behavior event for this screen.
        viewModel.behaviorAdd(BehaviorTrigger.AI_MINE_EVENT.value, "other", "userInto","我的页面",BehaviorTrigger.AI_MINE_EVENT.desc,BehaviorTrigger.AI_MINE_EVENT.desc,"我的页面展示", "启动页", "")

        FontManager.applyFont(binding.vipTitle)
        FontManager.applyFont(binding.content)
        FontManager.applyFont(binding.messageContent)
        FontManager.applyFont(binding.creatorContent)
        FontManager.applyFont(binding.name, 2)
        setupKeyboardInsets()
        setupEntryDots()
    }

    /**
     * Each entry's SharedPreferences key must match the key that its click handler passes to
     * markEntryDotClicked, or its red dot will never go away.
     */
    private fun setupEntryDots() {
        listOf(
            "mine_task_dot_clicked" to binding.dotMineTask,
            "mine_post_dot_clicked" to binding.dotMinePost,
            "mine_invite_dot_clicked" to binding.dotMineInvite,
            "mine_teach_dot_clicked" to binding.dotMineTeach,
            "mine_role_dot_clicked" to binding.dotMineRole,
            "mine_backpack_dot_clicked" to binding.dotMineBackpack,
            "mine_order_dot_clicked" to binding.dotMineOrder,
            "mine_feedback_dot_clicked" to binding.dotMineFeedback
        ).forEach { (spKey, dotView) ->
            dotView.visibility = entryDotVisibility(spKey)
        }
    }

    // 已点击过的入口不再显示红点
    private fun entryDotVisibility(spKey: String): Int {
        return if (SpUtil.getBoolean(mContext, spKey, false)) View.GONE else View.VISIBLE
    }

    /**
     * The clicked state is saved, so the dot stays hidden after the app restarts, and the view is
     * hidden at once.
     */
    private fun markEntryDotClicked(spKey: String, dotView: View) {
        SpUtil.putBoolean(mContext, spKey, true)
        dotView.isVisible = false
    }

    /**
     * Set when the keyboard is open and cleared by the next layout pass of the scroll view. This
     * way the scroll happens only after the new bottom padding has been laid out.
     */
    private var pendingScrollInput = false

    /**
     * The bottom padding is the keyboard height above the system bars. Example: ime 900px and bars
     * 120px give 780px; a closed keyboard gives 0 and removes the padding. The insets are returned
     * unchanged so child views still receive them.
     */
    private fun setupKeyboardInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val ime = insets.getInsets(WindowInsetsCompat.Type.ime())
            val keyboardBottom = if (ime.bottom > systemBars.bottom) ime.bottom - systemBars.bottom else 0
            view.updatePadding(bottom = keyboardBottom)
            if (keyboardBottom > 0) {
                pendingScrollInput = true
            }
            insets
        }
        binding.scrollView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            if (pendingScrollInput) {
                pendingScrollInput = false
                scrollFocusedInputIntoView()
            }
        }
    }

    /**
     * Works only for a focused EditText inside rootView and a scroll view that has been measured.
     * The field's bounds are converted into scroll-view coordinates, and the view scrolls so the
     * field's bottom plus 12dp sits at the bottom edge. Example: bottom 1500, density 3 giving 36,
     * height 1200 means scrolling to 336. coerceAtLeast(0) keeps fields near the top from asking
     * for a negative scroll.
     */
    private fun scrollFocusedInputIntoView() {
        val focused = rootView.findFocus() as? EditText ?: return
        val scrollView = binding.scrollView
        if (!focused.hasFocus() || scrollView.height <= 0) return

        val rect = Rect()
        focused.getDrawingRect(rect)
        scrollView.offsetDescendantRectToMyCoords(focused, rect)
        val extraBelowPadding = (12 * resources.displayMetrics.density).toInt()
        val targetScrollY = (rect.bottom + extraBelowPadding - scrollView.height).coerceAtLeast(0)
        scrollView.smoothScrollTo(0, targetScrollY)
    }

    override fun initClick() {
        super.initClick()
        binding.setting.setOnClickListener {
            val intent = Intent(mContext, SettingActivity::class.java)
            mContext.startActivity(intent)
        }
        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }
        //点击聊天
        mineAdapter?.setOnItemClickListener(object : MineAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MyRoleListData?) {
                context?.let {
                    val intent = Intent(it, MainChatActivity::class.java)
                    // The adapter's role id is passed to the chat page as a string extra.
                    intent.putExtra("aiAdConfigId", dataBean?.id.toString())
                    it.startActivity(intent)
                }
            }
        })
        binding.vipLayout.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_MINE_EVENT.value, "other", "userClick","我的页面",BehaviorTrigger.AI_MINE_EVENT.desc,BehaviorTrigger.AI_MINE_EVENT.desc,"点击vip", "启动页", "")
            mContext.startActivity(Intent(mContext, VipNewActivity::class.java))
        }
        // The refresh indicator stops right away instead of waiting for responses. The banner and
        // invite relation are not fetched again here.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getMyRoleList()
            viewModel.findUserInfo()
            viewModel.coinBalance()
            it.finishRefresh()
        }
        binding.changeName.setOnClickListener {
            showChangeNicknameDialog()
        }
        binding.messageLayout.setOnClickListener {
            requireActivity().startActivity(Intent(requireActivity(), ChatRecordActivity::class.java))
        }
        // VIP users go straight to role creation. Other users get a server permission check, which
        // is handled by customCreatePermissionResult.
        binding.creatorLayout.setOnClickListener {
            if (App.isVIP()){
                requireActivity().startActivity(Intent(requireActivity(), CreateRoleActivity::class.java))
            }else{
                viewModel.customCreatePermission()
            }
        }
        //换头像
        binding.headImg.setOnClickListener {
            // launch can throw when no app can handle picking an image, so the exception is turned
            // into a toast.
            try {
                pickImageLauncher.launch("image/*")
            } catch (e: Exception) {
                ToastUtil.showMessage("打开相册失败，请稍后再试")
            }
        }
        //去兑换
        binding.goCurrency.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_GO_CURRENCY, "userClick")
            mContext.startActivity(Intent(mContext, CurrencyActivity::class.java))
        }
        //任务
        binding.mineTask.setOnClickListener {
            // Each entry follows the same steps: log a click event, hide its red dot for good,
            // then open its page.
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_TASK, "userClick")
            markEntryDotClicked("mine_task_dot_clicked", binding.dotMineTask)
            requireActivity().startActivity(Intent(requireActivity(), TaskActivity::class.java))
        }
        //邀请
        binding.mineInvite.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_INVITE, "userClick")
            markEntryDotClicked("mine_invite_dot_clicked", binding.dotMineInvite)
            requireActivity().startActivity(Intent(requireActivity(), InviteActivity::class.java))
        }
        //教学
        binding.mineTeach.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_TEACH, "userClick")
            markEntryDotClicked("mine_teach_dot_clicked", binding.dotMineTeach)
            requireActivity().startActivity(Intent(requireActivity(), VideoActivity::class.java))
        }
        //角色
        binding.mineRole.setOnClickListener {
            // Switches tabs inside MainActivity instead of opening a new page. It does nothing if
            // the host is a different activity.
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_ROLE, "userClick")
            markEntryDotClicked("mine_role_dot_clicked", binding.dotMineRole)
            (activity as? MainActivity)?.switchToCreateFragment()
        }
        //礼包--背包
        binding.mineBackpack.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_BACKPACK, "userClick")
            markEntryDotClicked("mine_backpack_dot_clicked", binding.dotMineBackpack)
            requireActivity().startActivity(Intent(requireActivity(), BackpackActivity::class.java))
        }
        //广场
        binding.minePost.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_POST, "userClick")
            markEntryDotClicked("mine_post_dot_clicked", binding.dotMinePost)
            requireActivity().startActivity(Intent(requireActivity(), PostActivity::class.java))
        }
        // Binding flows through doInviteBind, which blocks repeated taps while a request is in
        // flight.
        binding.inviteSubmit.setOnClickListener { doInviteBind() }
        //订单
        binding.mineOrder.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_ORDER, "userClick")
            markEntryDotClicked("mine_order_dot_clicked", binding.dotMineOrder)
            requireActivity().startActivity(Intent(requireActivity(), OrderListActivity::class.java))
        }
        //反馈
        binding.mineFeedback.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_FEEDBACK, "userClick")
            markEntryDotClicked("mine_feedback_dot_clicked", binding.dotMineFeedback)
            requireActivity().startActivity(Intent(requireActivity(), FeedbackActivity::class.java))
        }
        //货币明细
        binding.currencyDetail.setOnClickListener {
            PageEventTrack.track(TrackPage.MINE_PAGE, BehaviorTrigger.PAGE_EVENT_MINE_CLICK_CURRENCY_DETAIL, "userClick")
            requireActivity().startActivity(Intent(requireActivity(), CurrencyDetailsActivity::class.java))
        }
    }

    /**
     * Set while a bind request is in flight. It blocks repeated submits and tells the shared error
     * observers that an error belongs to the bind.
     */
    private var waitingInviteBind = false
    /**
     * Keeps the submitted code until the result is reported, because the input field may change in
     * the meantime.
     */
    private var pendingInviteCode = ""
    /**
     * Once true, the invite entry stays hidden whatever the account age is.
     */
    private var inviteBound = false
    /**
     * An empty code after trimming shows a prompt and sends nothing. The flag is cleared by the
     * bind success or error observers.
     */
    private fun doInviteBind() {
        if (waitingInviteBind) return
        val code = binding.inviteCode.text.toString().trim()
        if (code.isEmpty()) {
            ToastUtil.showMessage("请输入邀请码")
            return
        }
        pendingInviteCode = code
        waitingInviteBind = true
        viewModel.inviteBind(code)
    }

    /**
     * The report records the code and the result, then clears the stored code so it is not
     * reported a second time.
     */
    private fun reportInviteBindSubmit(success: Boolean) {
        PageEventTrack.track(
            TrackPage.MINE_PAGE,
            BehaviorTrigger.PAGE_EVENT_MINE_INVITE_CODE_SUBMIT,
            "userClick",
            extra = "invite_code=$pendingInviteCode;bind_result=${if (success) "success" else "fail"}"
        )
        pendingInviteCode = ""
    }

    /**
     * Only the "external" jump type is handled, and only when the URL contains "http". Other types
     * and URLs do nothing when clicked.
     */
    private fun onBannerClick(bannerData: BannerConfigData){
        val jumpType = bannerData.jumpType
        val jumpUrl = bannerData.jumpUrl

        // 判断 jumpType
        when(jumpType){
            "external" -> {//打开第三方应用市场或浏览器 等
                if (!jumpUrl.isNullOrEmpty() && jumpUrl.contains("http")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl))
                        // Added because mContext may not be an Activity. If no app can open the
                        // URL, the exception becomes a toast.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtil.showMessage("未安装浏览器或不支持该操作")
                    }
                }
            }
        }

    }

    /**
     * A nickname that is empty after trimming keeps the dialog open with a prompt. A valid name
     * closes the dialog and starts the edit options request.
     */
    private fun showChangeNicknameDialog() {
        val dialog = ChangeAppellationDialog(mContext)
        dialog.setTipListener(object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
                val nickname = nicknameStr?.trim().orEmpty()
                if (nickname.isEmpty()) {
                    ToastUtil.showMessage("请输入昵称")
                    return
                }
                dialog.dismiss()
                requestProfileEdit("NICKNAME", nickname)
            }

            // Without a container, no native ad is requested.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                nativeAdView ?: return
                AdShowManager.showNativeAd(
                    activity = requireActivity(),
                    adContainer = nativeAdView,
                    adStateDelegate = object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                    ) {},
                    isVip = App.isVIP()
                )
            }

            override fun close() {
            }
        })
        dialog.show()
    }

    /**
     * Each call replaces any earlier pending edit and creates a new UUID. The unlock flow is reset
     * so an operation id from an earlier unlock is not reused. The request continues in the
     * profileEditOptionsResult observer.
     */
    fun requestProfileEdit(fieldCode: String, value: String) {
        unlockFlow.reset()
        val requestId = UUID.randomUUID().toString()
        pendingProfileEdit = PendingProfileEdit(fieldCode, value, requestId)
        viewModel.profileEditOptions(fieldCode)
    }

    /**
     * The loading dialog opened here is closed by the submit-result observer or by either error
     * observer.
     */
    private fun submitProfileEdit(
        pending: PendingProfileEdit,
        retryRequestId: String,
        operationId: String?
    ) {
        hostLoadingDialog()?.show()
        viewModel.submitProfileEdit(retryRequestId, pending.fieldCode, pending.value, operationId)
    }

    private fun profileEditTitle(): String = "焕新形象，让 TA 眼前一亮"

    /**
     * Returns null when the host is not a BaseActivity. Every show and dismiss then does nothing.
     */
    private fun hostLoadingDialog() = (activity as? BaseActivity<*, *>)?.loadingDialog

    /**
     * Holds what the user asked to change until the submit result arrives, so the UI can be
     * updated from the value without fetching again.
     */
    private class PendingProfileEdit(
        val fieldCode: String,
        val value: String,
        val requestId: String
    )

    /**
     * Non-null only while a profile edit is in progress. The options, submit and error observers
     * all check it.
     */
    private var pendingProfileEdit: PendingProfileEdit? = null

    //选择头像后先上传图片，上传成功后再提交资料修改
    private val pickImageLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) {
                // A null uri means the user cancelled and nothing happens. Images over the limit
                // are rejected before any upload with a toast that states a 5MB limit.
                if (!QiniuUploader.isImageSizeValid(requireContext(), uri)) {
                    ToastUtil.showMessage("单张图片不能超过5MB")
                    return@registerForActivityResult
                }
                // A null file means the image could not be prepared. The upload is skipped, and
                // the result arrives through uploadImageResult or uploadImageError.
                val file = QiniuUploader.prepareUploadFile(requireContext(), uri)
                if (file == null) {
                    ToastUtil.showMessage("图片处理失败")
                    return@registerForActivityResult
                }
                viewModel.uploadImage(file)
            }
        }

    /**
     * Showing a hidden fragment does not call onResume, so this repeats the same refresh when the
     * tab becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            removeDeletedRoleFromList()
            viewModel.findUserInfo()
            viewModel.getMyRoleList()
            viewModel.coinBalance()
        }
    }
    override fun onResume() {
        super.onResume()
        removeDeletedRoleFromList()
        viewModel.findUserInfo()
        viewModel.getMyRoleList()
        viewModel.coinBalance()
    }

    /**
     * A role deleted on the role center page is removed locally at once, ahead of the fresh list
     * request. IDs are compared as strings, and the list is redrawn only when something was
     * removed.
     */
    private fun removeDeletedRoleFromList() {
        val deletedRoleId = RoleCenterActivity.consumeDeletedRoleId() ?: return
        val adapter = mineAdapter ?: return
        val originList = adapter.dataBean.toMutableList()
        if (originList.removeAll { it.id?.toString() == deletedRoleId }) {
            adapter.setData(originList)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The number of ads to watch comes from the CUSTOM_ROLE_CREATE unlock config and defaults to 1
     * when there is no config.
     */
    private fun showCreateRoleDialog() {
        val createRoleConfig = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")
        val adCount = createRoleConfig?.adCount ?: 1
        val tipDialog = TipDialog2(mContext,"是否创建角色","完成观看任务，即可创建角色",adCount)

        tipDialog.setTipListener(object : TipDialog2.TipListener {
            // Closing the dialog shows an interstitial ad, with VIP status passed through to the
            // ad manager.
            override fun close() {
                AdShowManager.showIntersAd(
                    activity = requireActivity(),
                    listener = object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {},
                    isVip = App.isVIP()
                )
            }
            override fun lookAds(groupId: String) {
                // The reward ad is requested with isVip fixed to false. Each ad that shows
                // successfully moves the dialog's watch counter forward.
                AdShowManager.showRewardAd(
                    activity = requireActivity(),
                    listener = object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_SQUARE_ADD_HAREM_UNLOCK.value,
                        groupId,
                        false,
                        0,
                        loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                        onShowSuccess = { tipDialog.lookAdsAdd() }
                    ) {},
                    isVip = false
                )
            }

            // After all required ads have been watched, the server unlock is requested, and its
            // result opens the create-role page in customRoleUnlockResult.
            override fun completeLookAds(groupId: String) {
                viewModel.customRoleUnlock(groupId)
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    activity = requireActivity(),
                    adContainer = nativeAdView!!,
                    adStateDelegate = object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value,
                    ) {},
                    isVip = App.isVIP()
                )
            }
        })
        tipDialog.show()
    }
}
