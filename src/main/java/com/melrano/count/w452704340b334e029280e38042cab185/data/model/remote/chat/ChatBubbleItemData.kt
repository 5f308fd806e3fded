/*
 * Gson model of one chat bubble. All fields have defaults, so missing JSON fields fall back to
 * null, false or 0.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** A chat bubble of the cosmetic catalog and where the user stands with it. */
class ChatBubbleItemData(
    val cosmeticCode: String? = null,
    val name: String? = null,
    val aiPreviewUrl: String? = null,
    val userPreviewUrl: String? = null,
    val equipped: Boolean = false,
    val usable: Boolean = false,
    val owned: Boolean = false,
    val memberAccessible: Boolean = false,
    /** "COIN" when it can be bought with coins. */
    val priceType: String? = null,
    val priceCoin: Int = 0,
) {
    /**
     * Returns the same value as aiPreviewUrl, just as userPreviewImageUrl returns userPreviewUrl.
     */
    fun aiPreviewImageUrl(): String? = aiPreviewUrl
    fun userPreviewImageUrl(): String? = userPreviewUrl
}
