/*
 * Narrows RewardAdStateDelegate's constructor: adGroupId is moved after model and tag, the next
 * two parent parameters are fixed at false and 0, and dialog and callback pass unchanged.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class GameUnlockRewardAdDelegate internal constructor(
    adGroupId: String,
    model: AdsViewModel,
    tag: String,
    dialog: LoadingDialog,
    callback: (Boolean) -> Unit
) : RewardAdStateDelegate(model, tag, adGroupId, false, 0, dialog, callback)
