/*
 * Only forwards the model and trigger to IntersAdStateDelegate, with the fixed arguments false, 0,
 * null and true.
 */
package com.melrano.count.app.ui.activity

import com.melrano.count.app.ad.adaction.IntersAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel

class ChatRetainCloseAdDelegate(model: AdsViewModel, adTrigger: String): IntersAdStateDelegate(model, adTrigger, false, 0, null, true) {

}
