/*
 * Declares the Retrofit contract for the v5 cosmetic catalog, inventory, purchase, equip and
 * unequip endpoints. Each is a suspend POST whose Response wraps a BaseResponse envelope, which
 * callers must check for success before reading.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticAssetData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticCatalogData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticEquipData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.cosmetic.CosmeticPurchaseData

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface CosmeticApiService {

    @POST("v5/cosmetic/catalog")
    suspend fun cosmeticCatalog(@Body body: CosmeticCatalogQueryRequest): Response<BaseResponse<CosmeticCatalogData>>

    /**
     * The inventory comes back as a list of CosmeticAssetData, while the catalog above is a single
     * CosmeticCatalogData object.
     */
    @POST("v5/cosmetic/inventory")
    suspend fun cosmeticInventory(@Body body: CosmeticInventoryQueryRequest): Response<BaseResponse<List<CosmeticAssetData>>>

    @POST("v5/cosmetic/purchase")
    suspend fun cosmeticPurchase(@Body body: CosmeticPurchaseRequest): Response<BaseResponse<CosmeticPurchaseData>>

    @POST("v5/cosmetic/equip")
    suspend fun cosmeticEquip(@Body body: CosmeticEquipRequest): Response<BaseResponse<CosmeticEquipData>>

    /**
     * Unequip uses its own request type but returns the same CosmeticEquipData as equip, so one
     * handler can read the reply to either call.
     */
    @POST("v5/cosmetic/unequip")
    suspend fun cosmeticUnequip(@Body body: CosmeticUnequipRequest): Response<BaseResponse<CosmeticEquipData>>
}
