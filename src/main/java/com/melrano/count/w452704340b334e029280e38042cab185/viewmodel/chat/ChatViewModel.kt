/*
 * Gathers the chat screen's server calls: role details, history, sending messages and transfers,
 * intimacy and unlocks, chat modes and settings, albums and outfits, the harem, suggested replies,
 * speech, images, gifts, love records and rooms with several roles. Almost every call goes through
 * load, which runs the block with launchRequestNoLoading and writes its answer into the given
 * LiveData, failures going to the shared errorState. Two calls report failures on their own
 * LiveData instead, and the tracking call ignores them. The calls do not depend on one another;
 * any ordering comes from the screen's observers.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.chat

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.app.data.model.remote.chat.AIDetailsData
import com.melrano.count.app.data.model.remote.chat.ChatSettingsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.UnlockDetailAddRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AiIntimacyAddData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatModeUnlockData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ChatTtsData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.CustomRoleData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.DressChangeData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.ImageGenerationData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.IntimacyBoostByAdData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneHistoryData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SceneReplyData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.SingleChatData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.UndoneCountData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremCheckJoinData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.harem.HaremExpandData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.CharacterDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.system.GiftConfigData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.SceneChatRepository

/** The chat screen's requests, each answered on its LiveData; failures on errorState and apiException. */
class ChatViewModel : BaseViewModel() {
    /**
     * Created on first use, like sceneRepository further down, so rooms with several roles build
     * nothing until they are used.
     */
    private val repository by lazy { ChatRepository() }
    private val behaviorRepository by lazy { BehaviorRepository() }

    /**
     * One LiveData per call; each new answer replaces the last, so an observer sees only the
     * latest value.
     */
    val customRoleListResult = MutableLiveData<List<CustomRoleData>>()
    /**
     * Receives customRoleList's failure messages instead of errorState.
     */
    val customRoleListError = MutableLiveData<String>()
    val getAiAdConfigResult = MutableLiveData<AIDetailsData>()
    val characterDetailResult = MutableLiveData<CharacterDetailData>()
    val intimacyBoostByAdResult = MutableLiveData<IntimacyBoostByAdData>()
    val aiIntimacyAddResult = MutableLiveData<AiIntimacyAddData>()
    val getUndoneCountResult = MutableLiveData<UndoneCountData>()
    /**
     * Receives the answers of singleChatCompletions, for plain messages and transfers alike.
     */
    val singleChatResult = MutableLiveData<SingleChatData>()
    val imageGenerationCreateResult = MutableLiveData<ImageGenerationData>()
    val getAiHistoryInfoResult = MutableLiveData<ChatHistoryData>()
    val contentAiAdUnlockDetailAddResult = MutableLiveData<Boolean>()
    val chatModeUnlockResult = MutableLiveData<ChatModeUnlockData>()
    val chatModeSaveResult = MutableLiveData<ChatModeUnlockData>()
    val chatModeGetResult = MutableLiveData<ChatModeUnlockData>()
    val chatSettingsResult = MutableLiveData<ChatSettingsData>()
    val privateAlbumListResult = MutableLiveData<List<AlbumListData>>()
    val dressChangeGetResult = MutableLiveData<DressChangeData>()
    val dressChangeSaveResult = MutableLiveData<Boolean>()
    /**
     * Receives dressChangeSave's failure messages instead of errorState, so a failed outfit save
     * stays off the shared error path.
     */
    val dressChangeSaveError = MutableLiveData<String>()
    val haremJoinResult = MutableLiveData<Boolean>()
    val haremCheckJoinResult = MutableLiveData<HaremCheckJoinData>()
    val haremExpandResult = MutableLiveData<HaremExpandData>()
    val chatInspireRepliesResult = MutableLiveData<List<String>>()
    val chatTtsResult = MutableLiveData<ChatTtsData>()
    val giftConfigListResult = MutableLiveData<GiftConfigData>()
    val loveRecordGenerateResult = MutableLiveData<LoveRecordGenerateData>()
    private val sceneRepository by lazy { SceneChatRepository() }
    val sceneChatInfoResult = MutableLiveData<SceneChatData>()
    val sceneChatHistoryResult = MutableLiveData<SceneHistoryData>()
    val sceneChatSendResult = MutableLiveData<SceneReplyData>()

    /**
     * Shared by every call made through load and by assetsGet.
     */
    private val onError: (String) -> Unit = { errorState.value = it }

    /**
     * The suspend block's value, of the LiveData's type, is assigned to target on success; on
     * failure target keeps its old value and the message goes to onError. For example,
     * load(chatTtsResult) with repository.chatTts posts a ChatTtsData.
     */
    private fun <T> load(target: MutableLiveData<T>, block: suspend () -> T) =
        launchRequestNoLoading({ target.value = block() }, onError)

    /**
     * getAIChatRole uses the same call, so both post to getAiAdConfigResult.
     */
    fun getAiAdConfig(aiId: String) = load(getAiAdConfigResult) { repository.getAiAdConfig(aiId) }

    /** Reloads the role's details after a change made elsewhere (a transfer). */
    fun getAIChatRole(aiId: String) = getAiAdConfig(aiId)

    fun getUndoneCount(aiId: String) = load(getUndoneCountResult) { repository.getUndoneCount(aiId) }

    /**
     * Bypasses load so that a failure goes to customRoleListError.
     */
    fun customRoleList() = launchRequestNoLoading(
        { customRoleListResult.value = repository.customRoleList() }, { customRoleListError.value = it })

    fun characterDetail(aiId: String) = load(characterDetailResult) { repository.characterDetail(aiId) }

    /**
     * openingRemarks may be null and is forwarded as it is, along with page and size.
     */
    fun singleChatHistory(page: Int, size: Int, aiId: String, openingRemarks: String?) =
        load(getAiHistoryInfoResult) { repository.singleChatHistory(page, size, aiId, openingRemarks) }

    /** Sends a message; a transfer is a message of type 2 with its amount and remark. */
    fun singleChatCompletions(
        id: Int, content: String, operationId: String, resourceId: String?,
        messageType: Int = 1, tipAmount: Double = 0.0, remark: String = "",
    ) = load(singleChatResult) {
        // The map keys are sent as written, with values of mixed types, and a null resourceId
        // stays in the map as null. A plain message keeps the defaults messageType 1, tipAmount
        // 0.0 and an empty remark, while a transfer of 5.0 passes messageType 2 and tipAmount 5.0.
        repository.singleChatCompletions(
            mapOf(
                "aiId" to id, "content" to content, "messageType" to messageType, "tipAmount" to tipAmount,
                "remark" to remark, "operationId" to operationId, "resourceId" to resourceId,
            )
        )
    }

    /**
     * unlockMode is passed through as text.
     */
    fun aiIntimacyAdd(aiId: String, unlockMode: String) = load(aiIntimacyAddResult) { repository.aiIntimacyAdd(aiId, unlockMode) }

    fun intimacyBoostByAd(aiId: String, adId: String) = load(intimacyBoostByAdResult) { repository.intimacyBoostByAd(aiId, adId) }

    /**
     * trigger defaults to null, and all five values go into one UnlockDetailAddRequest in this
     * order.
     */
    fun contentAiAdUnlockDetailAdd(aiId: String, adType: String, otherParam: String, adTiming: String, trigger: String? = null) =
        load(contentAiAdUnlockDetailAddResult) {
            repository.contentAiAdUnlockDetailAdd(UnlockDetailAddRequest(aiId, adType, otherParam, adTiming, trigger))
        }

    /**
     * The get, save and unlock calls post to separate LiveData, so a save answer never shows up as
     * a get answer.
     */
    fun chatModeGet(aiId: Int) = load(chatModeGetResult) { repository.chatModeGet(aiId) }
    fun chatModeSave(aiId: Int, mode: Int) = load(chatModeSaveResult) { repository.chatModeSave(aiId, mode) }
    /**
     * mode and unlockType are sent as given, with the adId.
     */
    fun chatModeUnlock(aiId: Int, adId: String, mode: Int, unlockType: Int) =
        load(chatModeUnlockResult) { repository.chatModeUnlock(aiId, adId, mode, unlockType) }

    fun chatConfigQuery(aiId: String) = load(chatSettingsResult) { repository.chatSettingsGet(aiId) }
    /**
     * Turns the Long id into its decimal string and reuses chatConfigQuery, so both post to
     * chatSettingsResult; 42L becomes "42".
     */
    fun chatSettingsGet(aiId: Long) = chatConfigQuery(aiId.toString())

    fun privateAlbumList(aiId: String) = load(privateAlbumListResult) { repository.privateAlbumList(aiId) }
    fun dressChangeGet(aiId: String) = load(dressChangeGetResult) { repository.dressChangeGet(aiId) }
    /**
     * Bypasses load so that a failure goes to dressChangeSaveError, while the Boolean answer goes
     * to dressChangeSaveResult.
     */
    fun dressChangeSave(aiId: Int, bgUrl: String, resourceId: String?, operationId: String) = launchRequestNoLoading(
        { dressChangeSaveResult.value = repository.dressChangeSave(aiId, bgUrl, resourceId, operationId) },
        { dressChangeSaveError.value = it })

    /**
     * The check, join and expand calls each post to their own LiveData, and the join sends aiKey
     * with operationId and sourceEventId.
     */
    fun haremCheckJoin(aiId: String) = load(haremCheckJoinResult) { repository.haremCheckJoin(aiId) }
    fun haremJoin(aiKey: String, operationId: String, sourceEventId: String) =
        load(haremJoinResult) { repository.haremJoin(aiKey, operationId, sourceEventId) }
    /**
     * resourceId may be null and is forwarded as it is.
     */
    fun haremExpand(operationId: String, resourceId: String?) = load(haremExpandResult) { repository.haremExpand(operationId, resourceId) }

    fun chatInspireReplies(aiId: String) = load(chatInspireRepliesResult) { repository.chatInspireReplies(aiId) }
    fun chatTts(aiId: String, text: String, msgId: String) = load(chatTtsResult) { repository.chatTts(aiId, text, msgId) }
    /**
     * messageId is a Long and personaId an Int, while resourceId may be null.
     */
    fun imageGenerationCreate(messageId: Long, personaId: Int, transactionId: String, resourceId: String?) =
        load(imageGenerationCreateResult) { repository.imageGenerationCreate(messageId, personaId, transactionId, resourceId) }
    fun giftConfigList() = load(giftConfigListResult) { repository.giftConfigList() }
    /**
     * resourceId may be null here, as in imageGenerationCreate and haremExpand.
     */
    fun loveRecordGenerate(aiId: Int, operationId: String, resourceId: String?) =
        load(loveRecordGenerateResult) { repository.loveRecordGenerate(aiId, operationId, resourceId) }

    /** A room with several roles (roomType SCENE, GROUP or PLOT): its roles, its history, and a message to all. */
    fun sceneChatInfo(roomType: String, roomId: String) = load(sceneChatInfoResult) { sceneRepository.info(roomType, roomId) }
    /**
     * Each room call posts to its own LiveData, and roomType and roomId are sent unchanged.
     */
    fun sceneChatHistory(roomType: String, roomId: String) = load(sceneChatHistoryResult) { sceneRepository.history(roomType, roomId) }
    /**
     * The reply goes to sceneChatSendResult; the history is not reloaded by this call.
     */
    fun sceneChatSend(roomType: String, roomId: String, content: String) =
        load(sceneChatSendResult) { sceneRepository.send(roomType, roomId, content) }

    /** Refreshes the account's coins and unlocks on the server side; nothing here reads them. */
    fun assetsGet() = launchRequestNoLoading({ repository.assetsGet() }, onError)

    /**
     * The empty handler drops failures, so a failed tracking call changes no state, and nothing is
     * posted on success.
     */
    fun behaviorAdd(
        behaviorValue: String, behaviorModule: String, behaviorType: String, pageName: String, behaviorDesc: String,
        behaviorName: String, name: String, referer: String, extend: String,
    ) = launchRequestNoLoading({
        behaviorRepository.behaviorAdd(
            behaviorValue, behaviorModule, behaviorType, pageName, behaviorDesc, behaviorName, name, referer, extend
        )
    }, {})
}
