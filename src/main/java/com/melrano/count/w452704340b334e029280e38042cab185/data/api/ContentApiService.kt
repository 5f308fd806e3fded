/*
 * Declares the Retrofit contract for the app's content, character, guide, membership payment,
 * harem, guess-wine and save/unlock endpoints. Every method is a suspend function returning a
 * Response that wraps a BaseResponse envelope typed to that endpoint's payload. Because the return
 * type is Response rather than the bare payload, a non-2xx status does not throw: callers must
 * check isSuccessful, and body() is null on failure, while connection errors still surface as
 * exceptions. No path has a leading slash, so each resolves against the base URL of the Retrofit
 * instance that creates this interface.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseResponse
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.PaymentV3Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.DressChangeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IdentitySaveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptItemData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWineChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWineEntryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWineFinishData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWinePlayData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWinePunishData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWineStartData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremBathData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremCosmeticData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremCosmeticEquipData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonStatusData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremExpandData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.GiftNewUserPurchaseData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberPackageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberSubscribeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberSubscribeRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.HallOfFameData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.IntimacyData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.ranking.IntimacyRankingData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.CharacterDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuideHobbyTagsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.GuidePreferenceV5Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.MomentsGetData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.UserLoveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchQueryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.search.SearchSuggestData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.AIConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RolePageListData

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The request body types are not imported, so they live in this same package. Their wire format
 * depends on the converter registered on the Retrofit instance, since no format is fixed here.
 */
interface ContentApiService {
    // ---------- Recommend ----------
    @POST("content/recommend/featured")
    suspend fun recommendFeatured(@Body body: RecommendFeaturedRequest): Response<BaseResponse<List<RoleListData>>>

    /**
     * Unlike recommendFeatured, which yields a plain List, this yields a single RolePageListData
     * wrapper.
     */
    @POST("content/recommend/all")
    suspend fun recommendAll(@Body body: RecommendAllRequest): Response<BaseResponse<RolePageListData>>

    // ---------- Search / Myrole ----------
    @POST("content/search/query")
    suspend fun searchQuery(@Body body: SearchQueryRequest): Response<BaseResponse<SearchQueryData>>

    @POST("content/search/suggest")
    suspend fun searchSuggest(@Body body: SearchSuggestRequest): Response<BaseResponse<SearchSuggestData>>

    @POST("content/myRole/list")
    suspend fun myRoleList(): Response<BaseResponse<List<MyRoleListData>>>

    // ---------- Character / AI content ----------
    @POST("content/character/detail")
    suspend fun characterDetail(@Body body: CharacterDetailRequest): Response<BaseResponse<CharacterDetailData>>

    /**
     * This call sits under the v5 prefix but reuses CharacterDetailRequest. That type is the body
     * for seven per-character lookups, from characterDetail down to haremCheckJoin, so a field
     * added to it is sent by all of them.
     */
    @POST("v5/privateAlbum/list")
    suspend fun privateAlbumList(@Body body: CharacterDetailRequest): Response<BaseResponse<List<AlbumListData>>>

    @POST("content/chatMode/get")
    suspend fun chatModeGet(@Body body: CharacterDetailRequest): Response<BaseResponse<ChatModeUnlockData>>

    @POST("content/dressChange/get")
    suspend fun dressChangeGet(@Body body: CharacterDetailRequest): Response<BaseResponse<DressChangeData>>

    @POST("content/identity/get")
    suspend fun identityGet(@Body body: CharacterDetailRequest): Response<BaseResponse<IdentitySaveData>>

    @POST("content/moments/get")
    suspend fun momentsGet(@Body body: CharacterDetailRequest): Response<BaseResponse<MomentsGetData>>

    /**
     * The join check is served under content/harem, while the join itself goes to ai/harem/join
     * below, so related harem calls do not share one path prefix.
     */
    @POST("content/harem/checkJoin")
    suspend fun haremCheckJoin(@Body body: CharacterDetailRequest): Response<BaseResponse<HaremCheckJoinData>>

    /**
     * This takes its own RankingDetailRequest, which is distinct from the RankingRequest used by
     * ranking() further down.
     */
    @POST("content/aiRanking/detail")
    suspend fun aiRankingDetail(@Body body: RankingDetailRequest): Response<BaseResponse<IntimacyData>>

    // ---------- Aiadconfig ----------
    @POST("content/aiAdConfig/page")
    suspend fun contentAiAdConfigPage(@Body body: AiAdConfigPageRequest): Response<BaseResponse<AIConfigData>>

    @POST("content/aiAdConfig/celebrityHall")
    suspend fun celebrityHall(@Body body: CelebrityHallRequest): Response<BaseResponse<HallOfFameData>>

    @POST("content/aiAdConfig/ranking")
    suspend fun ranking(@Body body: RankingRequest): Response<BaseResponse<IntimacyRankingData>>

    /**
     * Both unlock-detail calls carry only a Boolean payload. A false inside a successful Response
     * is a server answer, which is not the same as a failed call; a failed call shows up through
     * the Response status instead.
     */
    @POST("content/aiAdUnlockDetail/add")
    suspend fun contentAiAdUnlockDetailAdd(@Body body: UnlockDetailAddRequest): Response<BaseResponse<Boolean>>

    @POST("content/aiAdUnlockDetail/isUnlocked")
    suspend fun contentAiAdUnlockDetailIsUnlocked(@Body body: IsUnlockedRequest): Response<BaseResponse<Boolean>>

    // ---------- Guide ----------
    @POST("content/guide/hobbyTags")
    suspend fun guideHobbyTags(): Response<BaseResponse<List<GuideHobbyTagsData>>>

    /**
     * This returns GuideHobbyTagV5Data, while the parameterless guideHobbyTags above returns
     * GuideHobbyTagsData. Because the two result types differ, the compiler will not let one stand
     * in for the other.
     */
    @POST("content/guide/hobbyTagsByGender")
    suspend fun guideHobbyTagsByGender(@Body body: GuideHobbyTagsByGenderRequest): Response<BaseResponse<List<GuideHobbyTagV5Data>>>

    @POST("content/guide/submit")
    suspend fun guideSubmit(@Body body: GuideSubmitRequest): Response<BaseResponse<UserLoveData>>

    /**
     * Each guide submit variant has its own request and result type: guideSubmit yields
     * UserLoveData and this one yields GuidePreferenceV5Data.
     */
    @POST("content/guide/submitV5")
    suspend fun guideSubmitV5(@Body body: GuideSubmitV5Request): Response<BaseResponse<GuidePreferenceV5Data>>

    // ---------- Member payment ----------
    @POST("content/member/getPaymentMethodV3")
    suspend fun getPaymentMethodV3(): Response<BaseResponse<List<PayEntranceMethodData>>>

    /**
     * The payment-method list above takes no body, but initiating a payment needs an
     * InitiationOfPaymentsV3Request and returns PaymentV3Data.
     */
    @POST("content/member/initiationOfPaymentsV3")
    suspend fun initiationOfPaymentsV3(@Body body: InitiationOfPaymentsV3Request): Response<BaseResponse<PaymentV3Data>>

    @POST("content/member/subscribe")
    suspend fun memberSubscribe(@Body body: MemberSubscribeRequest): Response<BaseResponse<MemberSubscribeData>>

    @POST("content/member/member-package/list")
    suspend fun memberPackageList(@Query("packageCode") packageCode: String? = null): Response<BaseResponse<List<MemberPackageData>>>

    /**
     * The payment result comes back as a bare String payload, so interpreting it is left to the
     * caller.
     */
    @POST("content/member/queryPaymentResult")
    suspend fun queryPaymentResult(@Body body: QueryPatmentRequest): Response<BaseResponse<String>>

    /**
     * memberPackageId is a non-null Long, so the parameter is always present; for example, 42
     * becomes ?memberPackageId=42.
     */
    @POST("content/member/gift-new-user/purchase-status")
    suspend fun giftNewUserPurchaseStatus(@Query("memberPackageId") memberPackageId: Long): Response<BaseResponse<GiftNewUserPurchaseData>>

    // ---------- Harem / Ai Script ----------
    @POST("content/aiScript/list")
    suspend fun aiScriptList(): Response<BaseResponse<List<AiScriptItemData>>>

    @POST("content/aiScript/generate")
    suspend fun aiScriptGenerate(@Body body: AiScriptGenerateRequest): Response<BaseResponse<AiScriptGenerateData>>

    /**
     * The dungeon config and status calls take no arguments and go out as POSTs with empty bodies.
     */
    @POST("content/harem/dungeonConfig")
    suspend fun haremDungeonConfig(): Response<BaseResponse<HaremDungeonConfigData>>

    @POST("content/harem/dungeonStatus")
    suspend fun haremDungeonStatus(): Response<BaseResponse<HaremDungeonStatusData>>

    /**
     * This is the only GET in the interface. It shares HaremExpandData with haremExpand below, so
     * the overview and an expansion reply deserialize into the same type.
     */
    @GET("ai/harem/overview")
    suspend fun haremOverview(): Response<BaseResponse<HaremExpandData>>

    @POST("ai/harem/join")
    suspend fun haremJoin(@Body body: HaremJoinRequest): Response<BaseResponse<Boolean>>

    @POST("ai/harem/expand")
    suspend fun haremExpand(@Body body: HaremExpandUnlockRequest): Response<BaseResponse<HaremExpandData>>

    /**
     * The headwear and palace listings share both HaremCosmeticListRequest and
     * List<HaremCosmeticData>, so changing either type changes both listings.
     */
    @POST("ai/harem/headwear/list")
    suspend fun haremHeadwearList(@Body body: HaremCosmeticListRequest): Response<BaseResponse<List<HaremCosmeticData>>>

    @POST("ai/harem/palace/list")
    suspend fun haremPalaceList(@Body body: HaremCosmeticListRequest): Response<BaseResponse<List<HaremCosmeticData>>>

    @POST("ai/harem/cosmetic/equip")
    suspend fun haremCosmeticEquip(@Body body: HaremCosmeticEquipRequest): Response<BaseResponse<HaremCosmeticEquipData>>

    @POST("ai/harem/bath")
    suspend fun haremBath(@Body body: HaremBathRequest): Response<BaseResponse<HaremBathData>>

    @POST("ai/harem/sleepUnlock")
    suspend fun haremSleepUnlock(@Body body: HaremSleepUnlockRequest): Response<BaseResponse<HaremSleepUnlockData>>

    /**
     * The sleep list is read from content/harem with no parameters, whereas sleepUnlock above
     * posts to ai/harem.
     */
    @POST("content/harem/sleepList")
    suspend fun haremSleepList(): Response<BaseResponse<List<HaremSleepListData>>>

    /**
     * The cold-palace call returns only a String payload, not a structured object.
     */
    @POST("ai/harem/coldPalace")
    suspend fun haremColdPalace(@Body body: HaremColdPalaceRequest): Response<BaseResponse<String>>

    @POST("content/harem/guessWine/start")
    suspend fun guessWineStart(@Body body: GuessWineStartRequest): Response<BaseResponse<GuessWineStartData>>

    @POST("content/harem/guessWine/play")
    suspend fun guessWinePlay(@Body body: GuessWinePlayRequest): Response<BaseResponse<GuessWinePlayData>>

    @POST("content/harem/guessWine/chat")
    suspend fun guessWineChat(@Body body: GuessWineChatRequest): Response<BaseResponse<GuessWineChatData>>

    @POST("content/harem/guessWine/punish")
    suspend fun guessWinePunish(@Body body: GuessWinePunishRequest): Response<BaseResponse<GuessWinePunishData>>

    /**
     * Each guess-wine step has its own request type except the last two calls, which share one.
     */
    @POST("content/harem/guessWine/entry")
    suspend fun guessWineEntry(@Body body: GuessWineEntryRequest): Response<BaseResponse<GuessWineEntryData>>

    /**
     * finish and abandon both send GuessWineGameRequest. Only finish returns structured data
     * (GuessWineFinishData); abandon yields a String.
     */
    @POST("content/harem/guessWine/finish")
    suspend fun guessWineFinish(@Body body: GuessWineGameRequest): Response<BaseResponse<GuessWineFinishData>>

    @POST("content/harem/guessWine/abandon")
    suspend fun guessWineAbandon(@Body body: GuessWineGameRequest): Response<BaseResponse<String>>

    // ---------- Save / unlock ----------
    @POST("v5/dressChange/save")
    suspend fun v5DressChangeSave(@Body body: V5DressChangeSaveRequest): Response<BaseResponse<Boolean>>

    /**
     * The v5 save and unlock calls use V5-prefixed request types, and each reports a Boolean
     * payload.
     */
    @POST("v5/dressChange/unlock")
    suspend fun v5DressChangeUnlock(@Body body: V5DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    @POST("v5/privateAlbum/unlock")
    suspend fun v5PrivateAlbumUnlock(@Body body: V5PrivateAlbumUnlockRequest): Response<BaseResponse<Boolean>>

    /**
     * The content/ dressChange save takes DressChangeSaveRequest rather than
     * V5DressChangeSaveRequest, so moving a caller between the two prefixes also means building a
     * different body.
     */
    @POST("content/dressChange/save")
    suspend fun dressChangeSave(@Body body: DressChangeSaveRequest): Response<BaseResponse<Boolean>>

    @POST("content/dressChange/unlock")
    suspend fun dressChangeUnlock(@Body body: DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    @POST("content/privateAlbum/unlock")
    suspend fun privateAlbumUnlock(@Body body: PrivateAlbumUnlockRequest): Response<BaseResponse<Boolean>>

    @POST("content/chatMode/unlock")
    suspend fun chatModeUnlock(@Body body: ChatModeUnlockRequest): Response<BaseResponse<ChatModeUnlockData>>

    /**
     * Saving a chat mode sends the same ChatModeUnlockRequest as unlocking it, and both return
     * ChatModeUnlockData.
     */
    @POST("content/chatMode/save")
    suspend fun chatModeSave(@Body body: ChatModeUnlockRequest): Response<BaseResponse<ChatModeUnlockData>>

    @POST("content/identity/save")
    suspend fun identitySave(@Body body: IdentitySaveRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * Both identity unlock calls share UnlockRoleRelationRequest and return IdentitySaveData, the
     * same type that identityGet and identitySave return.
     */
    @POST("content/identity/unlockRoleRelation")
    suspend fun identityUnlockRoleRelation(@Body body: UnlockRoleRelationRequest): Response<BaseResponse<IdentitySaveData>>

    @POST("content/identity/unlockBgPersona")
    suspend fun identityUnlockBgPersona(@Body body: UnlockRoleRelationRequest): Response<BaseResponse<IdentitySaveData>>

    /**
     * momentsUnlock reuses DressChangeUnlockRequest as its body.
     */
    @POST("content/moments/unlock")
    suspend fun momentsUnlock(@Body body: DressChangeUnlockRequest): Response<BaseResponse<Boolean>>

    /**
     * intimacyBoostByAd reuses DressChangeUnlockRequest as well, so that type's fields are sent to
     * three different endpoints.
     */
    @POST("content/intimacy/boostByAd")
    suspend fun intimacyBoostByAd(@Body body: DressChangeUnlockRequest): Response<BaseResponse<IntimacyBoostByAdData>>
}
