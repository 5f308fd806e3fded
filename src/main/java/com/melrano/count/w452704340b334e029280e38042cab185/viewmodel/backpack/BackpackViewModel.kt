/*
 * Lists, equips, unequips and buys avatar frames through one MineRepository, turning the raw
 * cosmetic items into AvatarFrameData for the list. Equip and unequip share equipResult, so an
 * observer sees whichever answer arrived last. Every call goes through launchRequest, and failures
 * go to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.backpack

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticEquipData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticPurchaseData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository

/** The backpack's avatar frames (the cosmetic category AVATAR_FRAME): list, equip, unequip, buy with coins. */
class BackpackViewModel : BaseViewModel() {
    private val repository by lazy { MineRepository() }
    val avatarFrameListResult = MutableLiveData<List<AvatarFrameData>>()
    val equipResult = MutableLiveData<CosmeticEquipData>()
    val purchaseResult = MutableLiveData<CosmeticPurchaseData>()

    private fun request(block: suspend () -> Unit) = launchRequest(block) { errorState.value = it }

    fun getAvatarFrameList() = request {
        avatarFrameListResult.value = repository.avatarFrames().items.map {
            // Type 1 whenever members can use the frame, whatever its price; otherwise 0 when it
            // is priced in coins (priceType COIN or a positive priceCoin), else 2. A member frame
            // costing 50 coins is 1, and a frame members cannot use with priceType null and
            // priceCoin 0 is 2.
            val type = if (it.memberAccessible) 1 else if (it.priceType == "COIN" || it.priceCoin > 0) 0 else 2
            // A null cosmeticCode becomes an empty string, and that string is the id later equip
            // or buy calls would send.
            AvatarFrameData(it.cosmeticCode.orEmpty(), it.name, it.equipped, it.usable, type, it.priceCoin)
        }
    }

    fun equipAvatarFrame(id: String) = request { equipResult.value = repository.equipFrame(id) }
    fun unequipAvatarFrame() = request { equipResult.value = repository.unequipFrame() }

    /** userOrderId is the caller's; the stand-in answers replayed for a frame already bought. */
    fun purchaseAvatarFrame(id: String, userOrderId: String) = request { purchaseResult.value = repository.purchaseFrame(id) }
}
