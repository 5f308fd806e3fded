/*
 * Serves the mine tab from lazily built UserRepository, MineRepository and ChatRepository.
 * SystemRepository, CpaRepository and BehaviorRepository are created per call. Nearly every method
 * goes through request, which launches without loading and sends failures to errorState. The
 * avatar upload and behaviour logging take their own error handlers instead. The V5UnlockHost
 * overrides post unlock events through the same request path. inviteBind turns an unsuccessful
 * reply into a thrown ApiException.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.exception.ApiException
import com.melrano.count.app.data.model.remote.coin.CoinBalanceData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.QiniuUploader
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.BannerConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.CustomCreatePermissionData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteBindData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteRelationData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.ProfileEditOptionsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.ProfileEditSubmitData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UserInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.CpaRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost
import java.io.File

/** The mine tab: profile, roles, banner, coins, profile edits through the V5 unlock, invite bind, role creation. */
class MineViewModel : BaseViewModel(), V5UnlockHost {
    private val userRepository by lazy { UserRepository() }
    private val mineRepository by lazy { MineRepository() }
    private val chatRepository by lazy { ChatRepository() }

    val userInfoResult = MutableLiveData<UserInfoData>()
    val myRoleListResult = MutableLiveData<List<MyRoleListData>>()
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val coinBalanceResult = MutableLiveData<CoinBalanceData>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    val uploadImageResult = MutableLiveData<String>()
    /**
     * A nullable String kept apart from errorState, so the avatar flow can show its own upload
     * failure.
     */
    val uploadImageError = MutableLiveData<String?>()
    val profileEditOptionsResult = MutableLiveData<ProfileEditOptionsData>()
    val profileEditSubmitResult = MutableLiveData<ProfileEditSubmitData>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val inviteRelationResult = MutableLiveData<InviteRelationData>()
    val inviteBindResult = MutableLiveData<InviteBindData>()
    override val unlockQueryResult = MutableLiveData<V5UnlockEvent?>()
    override val unlockCompleteResult = MutableLiveData<V5UnlockCompleteEvent?>()

    /**
     * Shared launcher for this class: the NoLoading variant, with the failure message written into
     * errorState.
     */
    private fun request(block: suspend () -> Unit) = launchRequestNoLoading(block) { errorState.value = it }

    fun findUserInfo() = request { userInfoResult.value = userRepository.findUserInfo() }
    fun getMyRoleList() = request { myRoleListResult.value = mineRepository.myRoleList() }
    /**
     * Passes null to bannerList and builds a new SystemRepository each time.
     */
    fun bannerList() = request { bannerListResult.value = SystemRepository().bannerList(null) }
    fun coinBalance() = request { coinBalanceResult.value = userRepository.coinBalance() }
    fun inviteRelation() = request { inviteRelationResult.value = mineRepository.inviteRelation() }

    /** A code the server does not bind (unknown, own, or already bound) is an error, not a bind. */
    fun inviteBind(code: String) = request {
        val data = userRepository.inviteBind(code)
        // Throwing leaves the block before the assignment, so inviteBindResult only ever holds
        // replies whose success is true. Code 400 and the fixed message describe the rejection.
        if (!data.success) throw ApiException(400, "邀请码无效或已绑定")
        inviteBindResult.value = data
    }

    fun customCreatePermission() = request { customCreatePermissionResult.value = userRepository.customCreatePermission() }
    /**
     * groupId goes to UserRepository unchanged, and the Boolean reply is posted.
     */
    fun customRoleUnlock(groupId: String) = request { customRoleUnlockResult.value = userRepository.customRoleUnlock(groupId) }
    fun profileEditOptions(fieldCode: String) = request { profileEditOptionsResult.value = mineRepository.profileEditOptions(fieldCode) }
    /**
     * operationId may be null; requestId, fieldCode and value reach MineRepository unchanged.
     */
    fun submitProfileEdit(requestId: String, fieldCode: String, value: String, operationId: String?) = request {
        profileEditSubmitResult.value = mineRepository.profileEditSubmit(requestId, fieldCode, value, operationId)
    }

    /** Uploads the avatar to Qiniu with a credential of the AVATAR task. */
    fun uploadImage(file: File) = launchRequestNoLoading({
        // The credential is requested first, with the file's content type and byte length, because
        // the upload needs it. If this request fails, the upload never runs.
        val credential = CpaRepository().issueCredential("AVATAR", QiniuUploader.resolveContentType(file), file.length())
        // The String the upload returns is posted as is. A failure in either step goes to
        // uploadImageError instead of errorState.
        uploadImageResult.value = QiniuUploader.upload(file, credential)
    }) { uploadImageError.value = it }

    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String,
        behaviorDesc: String, behaviorName: String, name: String, referer: String, extend: String
    ) = launchRequestNoLoading({
        // Empty error handler: a failed log is dropped without touching errorState, unlike
        // HaremViewModel.behaviorAdd.
        BehaviorRepository().behaviorAdd(behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend)
    }) {}

    /**
     * Unlike HaremViewModel, both unlock overrides here go through request, so they launch without
     * loading.
     */
    override fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) = request {
        unlockQueryResult.value = chatRepository.unlockQuery(requestId, businessCode, aiId, resourceId)
    }

    override fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = request {
        unlockCompleteResult.value = chatRepository.unlockComplete(
            requestId, operationId, businessCode, aiId, resourceId, methodCode, optionCode, groupId
        )
    }
}
