/*
 * Forwards the three text fields from the feedback dialog to the role center view model. Closing
 * the dialog does nothing here.
 */
package com.melrano.count.app.ui.activity.role

import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.role.RoleCenterActivity
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog

class RoleCenterFeedbackTipListener(
    private val activity: RoleCenterActivity
) : FeedbackDialog.TipListener {
    override fun close() {
    }

    override fun sure(
        peopleStr: String,
        sceneStr: String,
        halloffameStr: String
    ) {
        // The three strings are passed on unchanged and in the dialog's order.
        activity.viewModel.submitUserFeedback(
            peopleStr,
            sceneStr,
            halloffameStr
        )
    }

}
