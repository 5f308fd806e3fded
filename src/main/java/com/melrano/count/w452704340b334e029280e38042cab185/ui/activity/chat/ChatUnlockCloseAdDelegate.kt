/*
 * Binds an AdsViewModel and trigger string to IntersAdStateDelegate with startTimer = true,
 * declaring nothing further of its own.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatUnlockCloseAdDelegate(
    model: AdsViewModel,
    adTrigger: String
):IntersAdStateDelegate(model, adTrigger, startTimer = true)
