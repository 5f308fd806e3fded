package com.melrano.count.app.data.model.remote.unlock

/** The V5 unlock points: code is the business code the server knows, title and desc head its unlock dialog. */
enum class V5UnlockPoint(val title: String, val desc: String) {
    AI_V5_HAREM_EXPAND_UNLOCK("扩建宫殿", "解锁后可扩建一座宫殿"),
    AI_V5_HAREM_ENTER_PALACE_UNLOCK("入宫", "解锁后TA将入住你的后宫"),
    HAREM_DUNGEON_UNLOCK("限时副本", "解锁后可进入限时副本"),
    HAREM_BATH_UNLOCK("共沐莲池", "解锁后与TA共沐莲池"),
    HAREM_PILLOW_TALK_UNLOCK("枕边话", "解锁后听TA说枕边话");

    val code: String get() = name
}
