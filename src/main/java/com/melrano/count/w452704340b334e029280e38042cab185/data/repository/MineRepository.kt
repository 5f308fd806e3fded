/*
 * Groups the mine-tab endpoints behind one generic helper, call. It runs any Retrofit call that
 * returns Response<BaseResponse<T>> through requestIO, handleResult and checkResponse and yields
 * the T inside. Other repositories (message, seed, credential, user and vest) create a
 * MineRepository and use call and the public api directly for endpoints that are not wrapped here.
 * Map-bodied requests are built inline; payment and cosmetic requests use typed request objects.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticCatalogQueryRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticEquipRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticPurchaseRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CosmeticUnequipRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.InitiationOfPaymentsV3Request
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.MineApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.QueryPatmentRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import retrofit2.Response

/** The mine tab's requests: MineApiService, the member payment of ContentApiService, the avatar frames of CosmeticApiService. */
class MineRepository : BaseRepository() {
    /**
     * Public so that other repositories can name MineApiService endpoints inside call without a
     * wrapper method here.
     */
    val api by lazy { RetrofitConfig.createService(MineApiService::class.java) }
    private val content by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val cosmetic by lazy { RetrofitConfig.createService(CosmeticApiService::class.java) }

    /**
     * T is inferred from the block. For example, a block returning Response<BaseResponse<Boolean>>
     * makes call return Boolean.
     */
    suspend fun <T> call(block: suspend () -> Response<BaseResponse<T>>): T = checkResponse(handleResult(requestIO { block() }))

    /**
     * The page argument is sent under the key current.
     */
    suspend fun coinFlowPage(page: Int, size: Int) = call { api.coinFlowPage(mapOf("current" to page, "size" to size)) }
    suspend fun memberOrderPage(page: Int, size: Int) = call { api.memberOrderPage(mapOf("current" to page, "size" to size)) }
    suspend fun profileEditOptions(fieldCode: String) = call { api.profileEditOptions(mapOf("fieldCode" to fieldCode)) }
    /**
     * operationId may be null, in which case the map holds that key with a null value rather than
     * leaving it out.
     */
    suspend fun profileEditSubmit(requestId: String, fieldCode: String, value: String, operationId: String?) = call {
        api.profileEditSubmit(mapOf("requestId" to requestId, "fieldCode" to fieldCode, "value" to value, "operationId" to operationId))
    }
    suspend fun inviteRelation() = call { api.inviteRelation() }
    suspend fun inviteInfo() = call { api.inviteInfo() }
    suspend fun taskHome() = call { api.taskHome() }
    suspend fun signIn() = call { api.signIn() }
    suspend fun referralAdCompletion(eventId: String) = call { api.referralAdCompletion(mapOf("eventId" to eventId)) }

    suspend fun myRoleList() = call { content.myRoleList() }
    suspend fun memberPackageList() = call { content.memberPackageList() }
    suspend fun initiatePayment(packageId: Long, payChannel: String) =
        call { content.initiationOfPaymentsV3(InitiationOfPaymentsV3Request(packageId, payChannel)) }
    suspend fun queryPaymentResult(orderNo: String) = call { content.queryPaymentResult(QueryPatmentRequest(orderNo)) }

    /**
     * Frames are read for the USER scope only. The category code is the shared FRAME constant, so
     * listing and unequipping name the same category.
     */
    suspend fun avatarFrames() = call { cosmetic.cosmeticCatalog(CosmeticCatalogQueryRequest(categoryCode = FRAME, scopeType = "USER")) }
    /**
     * Equip and purchase both pass a fixed 0L as their last argument; equip also names the USER
     * scope, as the catalog query does.
     */
    suspend fun equipFrame(id: String) = call { cosmetic.cosmeticEquip(CosmeticEquipRequest(id, "USER", 0L)) }
    /**
     * Unequip names only the category, not a frame id.
     */
    suspend fun unequipFrame() = call { cosmetic.cosmeticUnequip(CosmeticUnequipRequest(FRAME)) }
    suspend fun purchaseFrame(id: String) = call { cosmetic.cosmeticPurchase(CosmeticPurchaseRequest(id, 0L)) }

    private companion object {
        const val FRAME = "AVATAR_FRAME"
    }
}
