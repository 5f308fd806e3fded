/*
 * Holds a lazily created UserRepository and a String LiveData, updateUserInfoResult, which
 * observers watch for the outcome of a user-info update.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository

/**
 * 性别选择 ViewModel
 */
class GenderSelectViewModel : BaseViewModel() {

    private val userRepository by lazy { UserRepository() }

    /** 更新用户信息结果 */
    val updateUserInfoResult = MutableLiveData<String>()
}
