/*
 * Keeps two in-memory caches for script lines: a configuration list kept sorted by sort, and
 * generated text keyed by aid plus scene type. save replaces the whole list only when given a
 * non-empty one, and item reads from that list. renderTemplate fills in the role name. Nothing
 * here is persisted, so both caches start empty in each new process.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptItemData

/**
 * 台词相关数据管理（缓存、生成结果、渲染）。
 */
object AiScriptManager {

    /**
     * Volatile, so a list assigned by save is seen by readers on other threads. The list is only
     * ever swapped whole, never mutated.
     */
    @Volatile
    private var scriptItems: List<AiScriptItemData> = emptyList()

    /** 生成的台词缓存，key = "${aid}|${sceneType}" */
    private val generatedScripts = mutableMapOf<String, String>()

    // region 生成台词
    private fun generatedKey(aid: Int, sceneType: String) = "$aid|$sceneType"

    fun generatedScript(aid: Int, sceneType: String): String? =
        generatedScripts[generatedKey(aid, sceneType)]

    fun saveGenerated(aid: Int, sceneType: String, content: String) {
        // A non-positive aid, a blank scene or blank content is ignored, so a blank result never
        // overwrites stored text.
        if (aid <= 0 || sceneType.isBlank() || content.isBlank()) return
        generatedScripts[generatedKey(aid, sceneType)] = content
    }
    // endregion

    // region 台词配置
    fun items(): List<AiScriptItemData> = scriptItems

    fun hasCache(): Boolean = scriptItems.isNotEmpty()

    /** 空列表不覆盖已有缓存，按 sort 升序保存 */
    fun save(list: List<AiScriptItemData>?) {
        if (list.isNullOrEmpty()) return
        // sortedBy is stable, so items with equal sort keep their incoming order.
        scriptItems = list.sortedBy { it.sort }
    }

    /**
     * If several items share a sceneType, the first one after sorting wins.
     */
    fun item(sceneType: String): AiScriptItemData? = scriptItems.firstOrNull { it.sceneType == sceneType }

    fun renderTemplate(template: String, roleName: String): String {
        if (roleName.isBlank()) return template
        // For example, "你好{{角色名}}" with roleName "Ann" gives "你好Ann". A blank roleName returns the
        // template with the placeholder still in it.
        return template.replace("{{角色名}}", roleName)
    }
    // endregion
}
