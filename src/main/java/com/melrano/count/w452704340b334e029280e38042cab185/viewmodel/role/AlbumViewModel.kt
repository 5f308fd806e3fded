/*
 * Extends SplashViewModel. It lists a role's private album through ChatRepository and unlocks one
 * album through RoleCenterRepository with an operation id. The list reports failures to
 * errorState, while the unlock has its own error field so the screen can handle a refused unlock
 * separately.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role

import androidx.lifecycle.MutableLiveData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.role.AlbumListData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ChatRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.RoleCenterRepository
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.SplashViewModel

/** The role centre's private album: its pictures, and one unlocked by a V5 grant. */
class AlbumViewModel : SplashViewModel() {
    private val chatRepository by lazy { ChatRepository() }
    private val repository by lazy { RoleCenterRepository() }

    val privateAlbumListResult = MutableLiveData<List<AlbumListData>>()
    val privateAlbumUnlockResult = MutableLiveData<Boolean>()
    val privateAlbumUnlockError = MutableLiveData<String>()

    fun privateAlbumList(aiId: String) =
        launchRequestNoLoading({ privateAlbumListResult.value = chatRepository.privateAlbumList(aiId) }, { errorState.value = it })

    /**
     * albumId may be null. aiId is an Int here, although privateAlbumList takes it as a String.
     */
    fun privateAlbumUnlock(aiId: Int, albumId: String?, operationId: String) = launchRequestNoLoading(
        { privateAlbumUnlockResult.value = repository.privateAlbumUnlock(aiId, albumId, operationId) },
        { privateAlbumUnlockError.value = it })
}
