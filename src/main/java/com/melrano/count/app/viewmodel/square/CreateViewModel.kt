package com.melrano.count.app.viewmodel.square

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.MyRoleListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.HomeRepository

/** The create tab: the roles the user created. */
class CreateViewModel : BaseViewModel() {
    private val homeRepository by lazy { HomeRepository() }

    val myRoleListResult = MutableLiveData<List<MyRoleListData>?>()

    fun getMyRoleList() =
        launchRequestNoLoading({ myRoleListResult.value = homeRepository.myRoleList() }, { errorState.value = it })
}
