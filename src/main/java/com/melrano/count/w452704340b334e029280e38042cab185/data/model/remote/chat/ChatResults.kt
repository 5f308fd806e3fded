/*
 * Gson models for the answers of chat calls, grouped in one file. Every parameter has a default,
 * so each class gets a no-argument constructor and missing JSON fields keep those defaults, for
 * example 0 for an absent intimacyAdd.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat

/** content/aiIntimacy/add: the intimacy gained and the online rewards left today. */
class AiIntimacyAddData(val undoneCount: Int = 0, val intimacyAfter: Int = 0, val intimacyAdd: Int = 0)

/**
 * Carries only the remaining count that AiIntimacyAddData also holds.
 */
class UndoneCountData(val undoneCount: Int = 0)

/** The role's answer to a sent message. */
class SingleChatData(val messageType: Int? = null, val content: String? = null, val recordId: Long? = null)

/**
 * imageUrl and recordId are both null when they are absent.
 */
class ImageGenerationData(val imageUrl: String? = null, val recordId: Long? = null)

/**
 * Answer of HaremApiService.chatTts; fileUrl is null when the server sends none.
 */
class ChatTtsData(val fileUrl: String? = null)

/**
 * records defaults to empty, but an explicit JSON null is set through reflection and leaves it
 * null despite the non-null type.
 */
class ChatHistoryData(val records: List<ChatRecordData> = emptyList())

/** One question and answer of the history, newest first. */
class ChatRecordData(
    val id: String? = null,
    val messageType: Int? = null,
    val userQuestion: String? = null,
    val aiAnswer: String? = null,
    val imageUrl: String? = null,
    val transferAmount: Double? = null,
    val transferRemark: String? = null,
    val transferReceiveStatus: Int? = null,
)

/**
 * Holds only the new custom role's id, which may be null.
 */
class CustomRoleData(val id: String? = null)

/**
 * The percentages are Ints exactly as sent; nothing here keeps them within 0 to 100.
 */
class LoveRecordGenerateData(
    val acquaintanceDays: Int = 0,
    val startDate: String? = null,
    val compatibilityPercentage: Int = 0,
    val emotionalResonancePercentage: Int = 0,
    val communicationCompatibilityPercentage: Int = 0,
    val valueAlignmentPercentage: Int = 0,
    val futureExpectationPercentage: Int = 0,
)
