package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * @Description: 首页进入场景页面关闭回调
 */
class HomeSceneIntoCloseAdDelegate(model: AdsViewModel,adId:String) : IntersAdStateDelegate(
    viewModel = model,
    triggerPoint = adId,
    startTimer = true
) {

}
