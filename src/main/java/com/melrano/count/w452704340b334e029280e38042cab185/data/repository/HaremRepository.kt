/*
 * Wraps the harem endpoints as suspend calls. Each one builds a request object, runs it through
 * requestIO, handleResult and checkResponse from BaseRepository, and returns the checked payload.
 * Most calls go to ContentApiService; only story entry and chat speech go to HaremApiService. The
 * calls share no state beyond the two lazily created services, so they can be made in any order.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.AiScriptGenerateRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ChatTtsRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.ContentApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.GuessWinePlayRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.GuessWineStartRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremApiService
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremBathRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremColdPalaceRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.HaremSleepUnlockRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.StoryEnterRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.config.RetrofitConfig

/** The harem: palaces, the dungeon, the games and their scripts (joining, expanding and unlocking go through ChatRepository). */
class HaremRepository : BaseRepository() {
    /**
     * Created through RetrofitConfig on first use, and kept as long as this repository instance
     * lives.
     */
    private val content by lazy { RetrofitConfig.createService(ContentApiService::class.java) }
    private val harem by lazy { RetrofitConfig.createService(HaremApiService::class.java) }

    /**
     * The reads below take no arguments and differ only in the endpoint. The nesting order
     * matters: checkResponse takes what handleResult returns, and handleResult takes what
     * requestIO returns.
     */
    suspend fun haremOverview() = checkResponse(handleResult(requestIO { content.haremOverview() }))
    suspend fun haremDungeonStatus() = checkResponse(handleResult(requestIO { content.haremDungeonStatus() }))
    suspend fun haremDungeonConfig() = checkResponse(handleResult(requestIO { content.haremDungeonConfig() }))
    suspend fun aiScriptList() = checkResponse(handleResult(requestIO { content.aiScriptList() }))
    suspend fun aiScriptGenerate(aid: Int, sceneType: String) =
        checkResponse(handleResult(requestIO { content.aiScriptGenerate(AiScriptGenerateRequest(aid, sceneType)) }))
    /**
     * operationId is nullable and goes into HaremBathRequest as given, so a null reaches the
     * request object unchanged.
     */
    suspend fun haremBath(roleId: Int, aiId: String, operationId: String?) =
        checkResponse(handleResult(requestIO { content.haremBath(HaremBathRequest(roleId, aiId, operationId)) }))
    suspend fun haremSleepList() = checkResponse(handleResult(requestIO { content.haremSleepList() }))
    suspend fun haremSleepUnlock(groupId: String, aiId: String, roleId: Int) =
        checkResponse(handleResult(requestIO { content.haremSleepUnlock(HaremSleepUnlockRequest(groupId, aiId, roleId)) }))
    suspend fun haremColdPalace(roleId: Int) =
        checkResponse(handleResult(requestIO { content.haremColdPalace(HaremColdPalaceRequest(roleId)) }))
    suspend fun guessWineStart(roleId: Int) =
        checkResponse(handleResult(requestIO { content.guessWineStart(GuessWineStartRequest(roleId)) }))
    /**
     * Neither gameId nor gesture is checked here, so an empty value goes to the server as it is.
     */
    suspend fun guessWinePlay(gameId: String, gesture: String) =
        checkResponse(handleResult(requestIO { content.guessWinePlay(GuessWinePlayRequest(gameId, gesture)) }))
    suspend fun storyEnter(storyId: String) =
        checkResponse(handleResult(requestIO { harem.storyEnter(StoryEnterRequest(storyId)) }))
    /**
     * Inside this method the parameter content hides the content service field. That is why this
     * call goes through harem and only passes the string into ChatTtsRequest; any content.x call
     * added here would refer to the String.
     */
    suspend fun chatTts(aiId: String, content: String, msgId: String, type: String) =
        checkResponse(handleResult(requestIO { harem.chatTts(ChatTtsRequest(aiId, content, msgId, type)) }))
}
