/*
 * Fetches the invite information from a new MineRepository on each call through launchRequest and
 * posts it. Failures go to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.InviteInfoData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository

/** The invite page: the user's code and how many it brought. */
class InviteViewModel : BaseViewModel() {
    val inviteInfoResult = MutableLiveData<InviteInfoData>()

    fun inviteInfo() = launchRequest({ inviteInfoResult.value = MineRepository().inviteInfo() }) { errorState.value = it }
}
