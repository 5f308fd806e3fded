/*
 * Wraps a list of ChatBubbleItemData entries, defaulting to an empty list rather than null.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatBubbleItemData

class CosmeticCatalogData(val items: List<ChatBubbleItemData> = emptyList())
