/*
 * Wraps HaremRepository, ChatRepository, SceneRepository, BehaviorRepository and a fresh
 * SystemRepository in one view model. Each public method launches one coroutine request, and its
 * reply is written to its own MutableLiveData for the screens to observe. Most failures go through
 * onError into the shared errorState. The dungeon status, dungeon config, story entry and bath
 * calls post failures to their own error LiveData instead, so a screen can react to those alone.
 * The two V5UnlockHost overrides use launchRequest instead of the NoLoading variant and post to
 * the overridden unlock fields. The AI script calls fill AiScriptManager before posting.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.harem

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.unlock.V5UnlockCompleteEvent
import com.melrano.count.app.data.model.remote.unlock.V5UnlockEvent
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatTtsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.AiScriptItemData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWinePlayData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.GuessWineStartData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremBathData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremDungeonStatusData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremExpandData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.PhotoTogetherRoleData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.square.StoryEnterData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HaremRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SceneRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SystemRepository
import com.melrano.count.w452704340b334e029280e38042cab185.manage.AiScriptManager
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.unlock.V5UnlockHost

/**
 * The harem tab, its games, the bath and sleep screens; V5UnlockManager runs every V5 unlock (the
 * chat's too) through it.
 */
class HaremViewModel : BaseViewModel(), V5UnlockHost {
    /**
     * Each repository is built lazily on first use, so a screen that calls only HaremRepository
     * methods never constructs the other three.
     */
    private val repository by lazy { HaremRepository() }
    private val chatRepository by lazy { ChatRepository() }
    private val sceneRepository by lazy { SceneRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * haremOverview and haremExpand post the same HaremExpandData type to separate fields, so an
     * observer of one never receives the other's reply.
     */
    val haremOverviewResult = MutableLiveData<HaremExpandData>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val haremJoinResult = MutableLiveData<Boolean>()
    /**
     * Typed as nullable, so it can hold null as well as a status. Its failures go to
     * haremDungeonStatusError, not errorState.
     */
    val haremDungeonStatusResult = MutableLiveData<HaremDungeonStatusData?>()
    val haremDungeonStatusError = MutableLiveData<String>()
    val haremDungeonConfigResult = MutableLiveData<HaremDungeonConfigData?>()
    val haremDungeonConfigError = MutableLiveData<String>()
    val storyEnterResult = MutableLiveData<StoryEnterData>()
    val storyEnterError = MutableLiveData<String>()
    /**
     * A nullable list, unlike IntimacyRankingViewModel's intimacyListResult, which takes a
     * non-null list.
     */
    val intimacyListResult = MutableLiveData<List<AIDetailsData>?>()
    val aiScriptListResult = MutableLiveData<List<AiScriptItemData>>()
    val aiScriptGenerateResult = MutableLiveData<AiScriptGenerateData>()
    val haremBathResult = MutableLiveData<HaremBathData>()
    val haremBathError = MutableLiveData<String>()
    val haremSleepListResult = MutableLiveData<List<HaremSleepListData>>()
    val haremSleepUnlockResult = MutableLiveData<HaremSleepUnlockData>()
    val haremColdPalaceResult = MutableLiveData<String>()
    val guessWineStartResult = MutableLiveData<GuessWineStartData>()
    val guessWinePlayResult = MutableLiveData<GuessWinePlayData>()
    val chatTtsResult = MutableLiveData<ChatTtsData>()
    val photoTogetherRolesResult = MutableLiveData<List<PhotoTogetherRoleData>>()
    /**
     * These are the fields V5UnlockHost requires; they hold the latest query and completion
     * events, or null.
     */
    override val unlockQueryResult = MutableLiveData<V5UnlockEvent?>()
    override val unlockCompleteResult = MutableLiveData<V5UnlockCompleteEvent?>()

    /**
     * One shared handler: every call here without an error field of its own writes its failure
     * message into errorState through it.
     */
    private val onError: (String) -> Unit = { errorState.value = it }

    fun haremOverview() = launchRequestNoLoading({ haremOverviewResult.value = repository.haremOverview() }, onError)

    /**
     * resourceId may be null and is passed to ChatRepository unchanged.
     */
    fun haremExpand(operationId: String, resourceId: String?) =
        launchRequestNoLoading({ haremExpandResult.value = chatRepository.haremExpand(operationId, resourceId) }, onError)

    fun haremJoin(aiKey: String, operationId: String, sourceEventId: String) =
        launchRequestNoLoading({ haremJoinResult.value = chatRepository.haremJoin(aiKey, operationId, sourceEventId) }, onError)

    /**
     * Failures land in haremDungeonStatusError rather than errorState, so the dungeon screen can
     * handle them outside the shared error path; haremDungeonConfig below does the same with its
     * own error field.
     */
    fun haremDungeonStatus() = launchRequestNoLoading(
        { haremDungeonStatusResult.value = repository.haremDungeonStatus() }, { haremDungeonStatusError.value = it })

    fun haremDungeonConfig() = launchRequestNoLoading(
        { haremDungeonConfigResult.value = repository.haremDungeonConfig() }, { haremDungeonConfigError.value = it })

    /**
     * A failed story entry posts to storyEnterError, leaving errorState untouched.
     */
    fun storyEnter(storyId: String) =
        launchRequestNoLoading({ storyEnterResult.value = repository.storyEnter(storyId) }, { storyEnterError.value = it })

    /**
     * gender is nullable here and is handed to SceneRepository as is.
     */
    fun intimacyList(celebrity: String, gender: Int?) =
        launchRequestNoLoading({ intimacyListResult.value = sceneRepository.intimacyList(celebrity, gender) }, onError)

    /** The harem scripts, kept by AiScriptManager for the games. */
    fun aiScriptList() = launchRequestNoLoading({
        // The list is stored in AiScriptManager before it is posted, so an observer reacting to
        // aiScriptListResult already finds the manager filled.
        val list = repository.aiScriptList()
        AiScriptManager.save(list)
        aiScriptListResult.value = list
    }, onError)

    fun aiScriptGenerate(aid: Int, sceneType: String) = launchRequestNoLoading({
        val data = repository.aiScriptGenerate(aid, sceneType)
        // A null content is stored as an empty string, keyed by aid and sceneType. The full reply,
        // null content included, is still posted afterwards.
        AiScriptManager.saveGenerated(aid, sceneType, data.content.orEmpty())
        aiScriptGenerateResult.value = data
    }, onError)

    /**
     * operationId may be null, and failures reach haremBathError instead of errorState.
     */
    fun haremBath(roleId: Int, aiId: String, operationId: String?) =
        launchRequestNoLoading({ haremBathResult.value = repository.haremBath(roleId, aiId, operationId) }, { haremBathError.value = it })

    /** The roles the garden's group photo may show. */
    fun photoTogetherRoles() =
        launchRequestNoLoading({ photoTogetherRolesResult.value = SystemRepository().photoTogetherRoles() }, onError)

    fun haremSleepList() = launchRequestNoLoading({ haremSleepListResult.value = repository.haremSleepList() }, onError)

    fun haremSleepUnlock(groupId: String, aiId: String, roleId: Int) =
        launchRequestNoLoading({ haremSleepUnlockResult.value = repository.haremSleepUnlock(groupId, aiId, roleId) }, onError)

    /**
     * The server's reply is posted as a plain String, not a data object.
     */
    fun haremColdPalace(roleId: Int) =
        launchRequestNoLoading({ haremColdPalaceResult.value = repository.haremColdPalace(roleId) }, onError)

    fun guessWineStart(roleId: Int) =
        launchRequestNoLoading({ guessWineStartResult.value = repository.guessWineStart(roleId) }, onError)

    /**
     * The view model keeps no game state between calls, so the caller must carry gameId from
     * guessWineStart into each guessWinePlay.
     */
    fun guessWinePlay(gameId: String, gesture: String) =
        launchRequestNoLoading({ guessWinePlayResult.value = repository.guessWinePlay(gameId, gesture) }, onError)

    /**
     * aiId, content, msgId and type are forwarded unchanged; the view model reads none of them.
     */
    fun chatTts(aiId: String, content: String, msgId: String, type: String) =
        launchRequestNoLoading({ chatTtsResult.value = repository.chatTts(aiId, content, msgId, type) }, onError)

    /**
     * Uses launchRequest, not the NoLoading variant every other method here uses. The event, or
     * null, lands in unlockQueryResult.
     */
    override fun unlockQuery(requestId: String?, businessCode: String, aiId: Int?, resourceId: String?) =
        launchRequest({
            unlockQueryResult.value = chatRepository.unlockQuery(requestId, businessCode, aiId, resourceId)
        }, onError)

    override fun unlockComplete(
        requestId: String?, operationId: String, businessCode: String, aiId: Int?, resourceId: String?,
        methodCode: String, optionCode: String, groupId: String?
    ) = launchRequest({
        // All eight arguments reach ChatRepository in the order received; requestId, aiId,
        // resourceId and groupId may be null.
        unlockCompleteResult.value = chatRepository.unlockComplete(
            requestId, operationId, businessCode, aiId, resourceId, methodCode, optionCode, groupId
        )
    }, onError)

    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String, behaviorDesc: String,
        behaviorName: String, name: String, referer: String, extend: String
    ) = launchRequestNoLoading({
        // The reply is not kept; only a failure becomes visible, through errorState.
        behaviorRepository.behaviorAdd(behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend)
    }, onError)
}
