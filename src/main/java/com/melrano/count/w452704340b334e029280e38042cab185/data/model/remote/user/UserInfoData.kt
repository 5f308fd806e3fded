/*
 * Holds a user's profile. Every field is nullable, so flags such as isVip and isNoRisk have three
 * states: true, false or missing. identityBadges is a nullable list of V5MyIdentityBadgeData.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user

data class UserInfoData(
    val id: String? = null,
    val nickname: String? = null,
    val isVip: Boolean? = null,
    val isNoRisk: Boolean? = null,
    val expireTime: String? = null,
    val hasExclusiveAvatarFrame: Boolean? = null,
    val hasPermanentDiamondMember: Boolean? = null,
    val avatarUrl: String? = null,
    val uid: String? = null,
    val avatarFrameUrl: String? = null,
    val identityBadges: List<V5MyIdentityBadgeData>? = null,
    val createTime: String? = null,
)
