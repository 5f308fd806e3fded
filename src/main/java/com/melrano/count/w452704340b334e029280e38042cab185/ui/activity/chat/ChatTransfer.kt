package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant

import java.util.UUID

import kotlinx.coroutines.delay

/**
 * 【功能】延迟后发起转账对话请求
 *
 * @receiver MainChatActivity 主聊天页面
 * @param roleId 角色ID
 * @param amount 转账金额
 * @param remark 备注
 * @param unlock 解锁授权结果
 */
suspend fun MainChatActivity.transferAfterDelay(roleId: Int, amount: Double, remark: String, unlock: UnlockGrant) {
    // The 500 ms wait can be cancelled. If the calling coroutine is cancelled during the wait, no
    // request is sent.
    delay( 500)
    // The same operationId must reach the server for a given unlock. A fresh UUID is used only
    // when the grant's id is blank.
    viewModel.singleChatCompletions(
        id = roleId,
        content = "",
        messageType = 2,
        tipAmount = amount,
        remark = remark,
        // operationId 为空白时自生成 UUID
        operationId = unlock.operationId.takeIf { it.isNotBlank() }
            ?: UUID.randomUUID().toString(),
        resourceId = unlock.resourceId
    )
}
