/*
 * Calls the cosmetic API directly: each method builds a request, runs it through BaseRepository's
 * requestIO, handleResult and checkResponse, and posts the unwrapped answer. The list asks for the
 * CHAT_BUBBLE category for one role, while buying and equipping send the bubble's code with the
 * role id. Failures go both to errorState and to a toast.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticCatalogQueryRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticEquipRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticPurchaseRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticEquipData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticPurchaseData

/** The chat bubbles of the cosmetic catalog: list, buy with coins, put on. */
class ChatBubbleSettingViewModel : BaseViewModel() {
    /**
     * Used only for its helpers, called inside run so that they resolve on this instance.
     */
    private val repository = BaseRepository()
    /**
     * Created by RetrofitConfig on the first request and reused for the life of this ViewModel.
     */
    private val api by lazy { RetrofitConfig.createService(CosmeticApiService::class.java) }

    val chatBubbleListResult = MutableLiveData<List<ChatBubbleItemData>>()
    val purchaseResult = MutableLiveData<CosmeticPurchaseData>()
    val equipResult = MutableLiveData<CosmeticEquipData>()

    /**
     * Unlike the other view models here, a failure is also shown at once as a toast.
     */
    private val onError: (String) -> Unit = { errorState.value = it; ToastUtil.showMessage(it) }

    fun chatBubbleList(roleId: Long) = launchRequestNoLoading({
        chatBubbleListResult.value = repository.run {
            // Evaluated from the inside out: requestIO makes the API call, then handleResult and
            // checkResponse process its result in turn, and only the items of the checked answer
            // are posted.
            checkResponse(handleResult(requestIO { api.cosmeticCatalog(CosmeticCatalogQueryRequest("CHAT_BUBBLE", aiId = roleId)) }))
        }.items
    }, onError)

    fun purchase(code: String, roleId: Long) = launchRequestNoLoading({
        purchaseResult.value = repository.run {
            // The answer goes to purchaseResult; equipping the bought bubble is a separate call.
            checkResponse(handleResult(requestIO { api.cosmeticPurchase(CosmeticPurchaseRequest(code, roleId)) }))
        }
    }, onError)

    /**
     * scopeType is passed through unchanged, together with the code and the role id.
     */
    fun equip(code: String, scopeType: String, roleId: Long) = launchRequestNoLoading({
        equipResult.value = repository.run {
            checkResponse(handleResult(requestIO { api.cosmeticEquip(CosmeticEquipRequest(code, scopeType, roleId)) }))
        }
    }, onError)
}
