/*
 * Checks that AiScriptManager, a shared object, keeps its cached scripts when it is later saved an
 * empty list or null, hands them back in a fixed order, and fills a template's placeholder with
 * the name it is given.
 */
package com.melrano.count

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptItemData
import com.melrano.count.w452704340b334e029280e38042cab185.manage.AiScriptManager
import org.junit.Assert.assertEquals
import org.junit.Test

class AiScriptManagerTest {
    @Test
    fun anEmptySaveKeepsTheCachedScriptsInTheirOrder() {
        // GREETING is saved second but carries the lower number, 1, so the expected order,
        // GREETING then PILLOW_TALK, is not the order of saving.
        AiScriptManager.save(listOf(AiScriptItemData("PILLOW_TALK", 2, "b"), AiScriptItemData("GREETING", 1, "{{角色名}}万福")))
        AiScriptManager.save(emptyList())
        AiScriptManager.save(null)
        assertEquals(listOf("GREETING", "PILLOW_TALK"), AiScriptManager.items().map { it.sceneType })
        // item returns the cached GREETING entry, and renderTemplate swaps the template's
        // placeholder for the given name, leaving the rest of the text as it was.
        assertEquals("婉儿万福", AiScriptManager.renderTemplate(AiScriptManager.item("GREETING")!!.template!!, "婉儿"))
    }
}
