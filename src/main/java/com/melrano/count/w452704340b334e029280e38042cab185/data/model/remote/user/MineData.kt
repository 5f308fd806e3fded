/*
 * Groups the response models for profile edits, invitations, tasks and uploads.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

/**
 * One badge image; UserInfoData.identityBadges holds a list of these.
 */
class V5MyIdentityBadgeData(val imageUrl: String? = null)

/** Whether a profile field can be edited now (user/profile/editOptions). */
class ProfileEditOptionsData(
    val firstEditFree: Boolean = false,
    val retryRequired: Boolean = false,
    val retryRequestId: String? = null,
    val retryOperationId: String? = null,
    val businessCode: String? = null,
    val resourceId: String? = null,
    val unlock: ProfileEditUnlockData? = null,
)

/**
 * unlocked is a nullable Boolean, so a missing value stays distinct from false.
 */
class ProfileEditUnlockData(val unlocked: Boolean? = null, val operationId: String? = null)

/**
 * The outcome of a profile edit submit; status is nullable and both flags default to false.
 */
class ProfileEditSubmitData(val status: String? = null, val firstFree: Boolean = false, val isSucceeded: Boolean = false)

/**
 * bound defaults to false.
 */
class InviteRelationData(val bound: Boolean = false)

/**
 * invitedCount defaults to 0; the invite code and share URL are nullable.
 */
class InviteInfoData(val inviteCode: String? = null, val shareUrl: String? = null, val invitedCount: Int = 0)

/** The task page (task/home). */
class TaskHomeData(val signDays: Int = 0, val signedToday: Boolean = false, val referralRewarded: Boolean = false)

/** Where an upload goes (cpa/credential/issue). */
class UploadCredentialData(val token: String = "", val key: String = "", val uploadUrl: String = "")
