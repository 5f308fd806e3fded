/*
 * Binds a task ad placement to the shared reward-ad flow, passing fixed false and 0 to the parent
 * along with the model, page, dialog and close callback.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class PlayAdForTaskDelegate(
    placementId: String,
    model: AdsViewModel,
    pageId: String,
    dialog: LoadingDialog,
    onClosed: (Boolean) -> Unit
) : RewardAdStateDelegate(model, pageId, placementId, false, 0, dialog, onClosed)
