/*
 * Extends the V5 unlock contract with a moment invite whose Boolean outcome arrives through
 * inviteMomentResult; unlockGroupId may be omitted.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock

import androidx.lifecycle.LiveData

/**
 * 在 V5 解锁宿主基础上提供朋友圈邀约能力。
 */
interface MomentInviteHost : V5UnlockHost {
    val inviteMomentResult: LiveData<Boolean>
    fun inviteMoment(aiId: Long, operationId: String?, resourceId: String?, unlockGroupId: String? = null)
}
