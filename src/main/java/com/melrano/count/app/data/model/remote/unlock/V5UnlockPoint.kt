package com.melrano.count.app.data.model.remote.unlock

/** A V5 unlock point: the business code the server knows it by, with its title and description. */
enum class V5UnlockPoint(val code: String, val title: String, val desc: String) {
    AI_V5_CHAT_WITH_CHARACTER("AI_V5_CHAT_WITH_CHARACTER", "解锁角色", "观看广告，解锁与TA聊天"),
    AI_V5_MULTI_SCENE_ENTER("AI_V5_MULTI_SCENE_ENTER", "解锁场景", "观看广告，进入多人场景"),
}
