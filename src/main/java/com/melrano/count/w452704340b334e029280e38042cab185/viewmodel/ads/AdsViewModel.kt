/*
 * Turns one ad event into a SyncAdRecordRequest, built from the caller's context and the ad's eCPM
 * info, and sends it with no result LiveData; only a failure reaches errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads

import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.api.SyncAdRecordRequest
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.BehaviorRepository

/** Sends each ad event to the server's ad records. */
class AdsViewModel : BaseViewModel() {
    private val behaviorRepository by lazy { BehaviorRepository() }

    fun uploadAdBehavior(
        groupId: String,
        triggerPoint: String,
        behavior: String,
        packageName: String,
        lookAdNum: Int,
        isPreAd: Boolean,
        info: AdEcpmInfo
    ) {
        // Every field is text: null values from info become empty strings, isPreAd becomes 1 or 0
        // and lookAdNum its decimal form, so 3 gives 3. preAdStatus is 1 only when isPreAd is true
        // and behavior is exactly close; any other event of a pre-ad, and a close of any other ad,
        // gives 0.
        val request = SyncAdRecordRequest(
            adType = info.adType.orEmpty(),
            groupId = groupId,
            adNetworkId = info.adNetworkId.orEmpty(),
            adUniqueId = info.adUniqueId.orEmpty(),
            adRequestId = info.requestId.orEmpty(),
            adBehavior = behavior,
            ecpm = info.ecpm.orEmpty(),
            packageName = packageName,
            placementId = info.placementId.orEmpty(),
            triggerPoint = triggerPoint,
            isPreAd = if (isPreAd) "1" else "0",
            preAdCount = lookAdNum.toString(),
            preAdStatus = if (isPreAd && behavior == "close") "1" else "0"
        )
        // Nothing is posted on success, and each call sends the record once, with no retry here.
        launchRequestNoLoading({ behaviorRepository.syncAdRecord(request) }, { errorState.value = it })
    }
}
