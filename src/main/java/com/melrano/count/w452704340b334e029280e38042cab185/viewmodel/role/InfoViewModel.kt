/*
 * Loads one role's detail for the info tab: characterDetail fetches it through ChatRepository with
 * launchRequestNoLoading and writes it to characterDetailResult, and a failure's message goes to
 * the inherited errorState rather than to a result of its own.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.CharacterDetailData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository

/** The role centre's info tab: the role's tags and profile. */
class InfoViewModel : BaseViewModel() {
    private val repository by lazy { ChatRepository() }
    val characterDetailResult = MutableLiveData<CharacterDetailData>()

    fun characterDetail(aiId: String) =
        launchRequestNoLoading({ characterDetailResult.value = repository.characterDetail(aiId) }, { errorState.value = it })
}
