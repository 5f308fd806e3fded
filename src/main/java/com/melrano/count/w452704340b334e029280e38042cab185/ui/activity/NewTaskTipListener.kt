/*
 * Forwards new-task dialog callbacks to MainActivity. Confirm goes to newTaskButtonEvent together
 * with the dialog, and ad completion goes to the view model by event id.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.NewTaskDialog

class NewTaskTipListener(
    private val activity: MainActivity,
    private val dialog: NewTaskDialog
) : NewTaskDialog.TipListener{

    /**
     * Closing the dialog needs no action here.
     */
    override fun close() {
    }

    override fun sure(type:Int,taskStatus: String) {
        activity.newTaskButtonEvent(type,taskStatus,dialog)
    }

    override fun adComplet(eventId: String) {
        activity.viewModel.adCompletion(eventId)
    }
}
