/*
 * Each constant's code is the value the unlock server knows, and the constant's name differs from
 * it: AI_V5_GIFT carries "GIFT". Matching a server answer therefore means comparing code, not
 * name. All codes are distinct, so a code matches at most one constant.
 */
package com.melrano.count.app.data.model.remote.unlock

/** The paid or ad-gated actions of the V5 unlock: the server's business code and the dialog's texts. */
enum class V5UnlockPoint(val code: String, val title: String, val desc: String) {
    AI_V5_CHAT_WITH_CHARACTER("CHAT_WITH_CHARACTER", "继续聊天", "解锁后继续和TA聊天"),
    AI_V5_TRANSFER("TRANSFER", "转账", "解锁后给TA转账"),
    AI_V5_GIFT("GIFT", "解锁礼物", "解锁后即可赠送该礼物"),
    AI_V5_PUNISH_GAME("PUNISH_GAME", "解锁惩罚游戏", "解锁后即可玩该惩罚游戏"),
    AI_V5_DRESS_CHANGE("DRESS_CHANGE", "解锁换装", "解锁后为TA换上这套装扮"),
    AI_V5_LOVE_RECORD("LOVE_RECORD", "解锁恋爱记录", "解锁后生成你们的恋爱记录"),
    AI_V5_HAREM_ENTER_PALACE_UNLOCK("HAREM_ENTER_PALACE", "加入后宫", "解锁后TA将入住你的后宫"),
    AI_V5_HAREM_EXPAND_UNLOCK("HAREM_EXPAND", "扩建宫殿", "解锁后增加一座宫殿"),
    AI_V5_DIALOGUE_TO_IMAGE("DIALOGUE_TO_IMAGE", "生成图片", "解锁后把这段对话画成图片"),
    AI_V5_MULTI_SCENE_ENTER("MULTI_SCENE_ENTER", "解锁场景", "解锁后即可进入该多人场景"),
    AI_V5_MOMENT_POST("MOMENT_POST", "发布动态", "解锁后发布这条动态"),
    /**
     * This is the only description that speaks of watching a video rather than simply unlocking.
     */
    AI_V5_MOMENT_INVITE("MOMENT_INVITE", "邀请TA入驻朋友圈", "观看一段视频，即可邀请TA入驻你的朋友圈"),
    AI_V5_PRIVATE_ALBUM("PRIVATE_ALBUM", "解锁私密照片", "解锁后查看TA的这张私密照片"),
    HAREM_DUNGEON_UNLOCK("HAREM_DUNGEON", "限时副本", "解锁后可进入限时副本"),
    HAREM_BATH_UNLOCK("HAREM_BATH", "共沐莲池", "解锁后与TA共沐莲池"),
    HAREM_PILLOW_TALK_UNLOCK("HAREM_PILLOW_TALK", "枕边话", "解锁后听TA说枕边话"),
    AI_V5_SQUARE_STORY("SQUARE_STORY", "解锁剧情", "解锁后即可进入该剧情"),
    AI_V5_MULTI_SCENE_CREATE("MULTI_SCENE_CREATE", "创建场景", "解锁后创建你的多人场景"),
}
