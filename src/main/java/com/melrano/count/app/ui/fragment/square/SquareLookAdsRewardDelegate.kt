/*
 * Builds the square's reward ad delegate, fixing two base arguments to false and 0 so callers
 * supply only id, event point, dialog and callback.
 */
package com.melrano.count.app.ui.fragment.square

import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * generatedId comes first here but is passed third to the base.
 */
class SquareLookAdsRewardDelegate(
    generatedId: String,
    adsViewModel: AdsViewModel,
    eventPoint: String,
    loadingDialog: LoadingDialog,
    callback: (Boolean) -> Unit
) : RewardAdStateDelegate(adsViewModel, eventPoint, generatedId, false, 0, loadingDialog, callback)
