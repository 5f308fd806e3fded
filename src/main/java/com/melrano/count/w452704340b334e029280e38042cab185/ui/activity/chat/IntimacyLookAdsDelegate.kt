package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.RewardAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * 亲密度说明弹框看视频涨亲密度
 */
class IntimacyLookAdsDelegate(
    adGroupId: String,
    model: AdsViewModel,
    adTrigger: String,
    loadingDialog: LoadingDialog,
    function: (Boolean) -> Unit
) : RewardAdStateDelegate(model, adTrigger, adGroupId, loadingDialog = loadingDialog, onShowSuccess = function)
