/*
 * Holds one nullable content string, null when no content is set.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem

data class AiScriptGenerateData(val content: String? = null)
