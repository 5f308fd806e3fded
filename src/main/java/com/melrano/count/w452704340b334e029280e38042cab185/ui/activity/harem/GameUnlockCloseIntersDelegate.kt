package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.harem

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

/**
 * Used when the unlock dialog closes without being consumed.
 */
class GameUnlockCloseIntersDelegate internal constructor(
    model: AdsViewModel,
    placement: String
) : IntersAdStateDelegate(model, placement)
