/*
 * Loads the messages tab page by page from HomeRepository and adds intimacy through
 * ChatRepository, posting each reply to its own LiveData. Both calls share onFail, which writes
 * failures into errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.message

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.message.MessageListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.chat.AiIntimacyAddData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HomeRepository

/** The messages tab: pages of chat records, and intimacy raised by an ad. */
class MessageViewModel : BaseViewModel() {
    private val homeRepository by lazy { HomeRepository() }
    private val chatRepository by lazy { ChatRepository() }
    private val onFail: (String) -> Unit = { errorState.value = it }

    val messageListResult = MutableLiveData<MessageListData>()
    val aiIntimacyAddResult = MutableLiveData<AiIntimacyAddData>()
    val submitUserFeedbackResult = MutableLiveData<Boolean>()

    /**
     * Each call fetches one page with current and size as given. The reply replaces the previous
     * value, so any joining of pages falls to the observer.
     */
    fun messageList(current: Int, size: Int) =
        launchRequestNoLoading({ messageListResult.value = homeRepository.messageList(current, size) }, onFail)

    /**
     * Same call and result type as IntimacyRankingViewModel.aiIntimacyAdd, posted here for the
     * messages screen.
     */
    fun aiIntimacyAdd(aiAdConfigId: String, unlockMode: String) =
        launchRequestNoLoading({ aiIntimacyAddResult.value = chatRepository.aiIntimacyAdd(aiAdConfigId, unlockMode) }, onFail)
}
