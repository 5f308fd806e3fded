/*
 * Shows a feedback dialog and fans out its events to listeners registered process-wide. Callers
 * add a listener before calling showFeedbackDialog and remove it when done. Every dialog relays
 * show, close and submit to every listener registered at that moment. Listeners are held strongly
 * until removed.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.manage

import android.content.Context
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.FeedbackDialog

class FeedbackManage {
    companion object {
        /**
         * Shared by all dialogs. A listener that is never removed stays reachable and keeps
         * receiving events from later dialogs.
         */
        private val feedbackListeners = mutableListOf<FeedbackListener>()

        /**
         * 添加运营反馈收集监听器。
         */
        fun addFeedbackListener(listener: FeedbackListener) {
            feedbackListeners.add(listener)
        }

        /**
         * 移除运营反馈收集监听器。
         */
        fun removeFeedbackListener(listener: FeedbackListener) {
            feedbackListeners.remove(listener)
        }

        /**
         * 显示运营反馈收集弹窗。
         *
         * [context] 宿主 Activity 上下文。
         */
        fun showFeedbackDialog(context: Context) {
            // Each call builds a new dialog. Two calls in a row give two dialogs, both feeding the
            // same listeners.
            FeedbackDialog(context).apply {
                setTipListener(object : FeedbackDialog.TipListener {
                    override fun close() {
                        // These loops walk the live list, so a listener must not add or remove
                        // listeners from inside a callback.
                        for (feedbackListener in feedbackListeners) {
                            feedbackListener.close()
                        }
                    }

                    override fun sure(peopleStr: String, sceneStr: String, halloffameStr: String) {
                        for (feedbackListener in feedbackListeners) {
                            feedbackListener.sure(peopleStr, sceneStr, halloffameStr)
                        }
                    }
                })

                // The dialog is shown first, and only then are listeners told, so show() callbacks
                // run after it is displayed.
                show()
                for (feedbackListener in feedbackListeners) {
                    feedbackListener.show()
                }
            }
        }
    }

    interface FeedbackListener {
        /**
         * 弹窗已展示。
         */
        fun show()

        /**
         * 弹窗关闭。
         */
        fun close()

        /**
         * 用户提交反馈信息。
         *
         * [peopleStr] 用户身份。
         * [sceneStr] 使用场景。
         * [halloffameStr] 期望促成的名场面。
         */
        fun sure(peopleStr: String, sceneStr: String, halloffameStr: String)
    }
}
