/*
 * Wraps ContentApiService calls for the onboarding guide, payment methods and role identity. Each
 * method builds a request object, runs the call inside requestIO, passes the result through
 * handleResult and returns what checkResponse yields. The declared return types fix what each
 * endpoint's payload must be.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.CharacterDetailRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.GuideSubmitV5Request
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.IdentitySaveRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UnlockRoleRelationRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IdentitySaveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuidePreferenceV5Data

class ContentRepository : BaseRepository() {
    private val apiService by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /**
     * Returns the hobby tags for one gender as GuideHobbyTagV5Data; their Long ids are what
     * guideSubmitV5 takes as tagIds.
     */
    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        checkResponse(handleResult(requestIO { apiService.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }))

    /**
     * The arguments map by position to GuideSubmitV5Request; tagIds may be null, while character
     * and hobby are non-null strings.
     */
    suspend fun guideSubmitV5(
        gender: Int, tagIds: List<Long>?, character: String, hobby: String, source: Int
    ): GuidePreferenceV5Data = checkResponse(handleResult(requestIO {
        apiService.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, source))
    }))

    /**
     * Calls the V3 payment method endpoint, and its return type is inferred from that call.
     */
    suspend fun paymentMethodList() = checkResponse(handleResult(requestIO { apiService.getPaymentMethodV3() }))

    /**
     * Reuses CharacterDetailRequest only to carry the aiId string.
     */
    suspend fun identityGet(aiId: String): IdentitySaveData =
        checkResponse(handleResult(requestIO { apiService.identityGet(CharacterDetailRequest(aiId)) }))

    suspend fun identitySave(request: IdentitySaveRequest): IdentitySaveData =
        checkResponse(handleResult(requestIO { apiService.identitySave(request) }))

    /**
     * Differs from identityUnlockBgPersona only in its endpoint; both send the same aiId and
     * groupId pair and return IdentitySaveData.
     */
    suspend fun identityUnlockRoleRelation(aiId: String, groupId: String): IdentitySaveData =
        checkResponse(handleResult(requestIO { apiService.identityUnlockRoleRelation(UnlockRoleRelationRequest(aiId, groupId)) }))

    suspend fun identityUnlockBgPersona(aiId: String, groupId: String): IdentitySaveData =
        checkResponse(handleResult(requestIO { apiService.identityUnlockBgPersona(UnlockRoleRelationRequest(aiId, groupId)) }))
}
