/*
 * Shows a full-screen rule dialog whose title and body text come from the constructor, with the
 * title defaulting to DEFAULT_TITLE.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melrano.count.w452704340b334e029280e38042cab185.R

/**
 * 活动规则弹窗。
 *
 * 弹窗内容通过 [content] 传入，标题通过 [title] 传入。
 */
class ActivityRuleDialog(
    context: Context,
    private val content: String,
    private val title: String = DEFAULT_TITLE
) : Dialog(context, R.style.FullScreenDialog) {

    companion object {
        const val DEFAULT_TITLE = "活动规则"
        const val EMPTY_CONTENT = "暂无规则说明，请稍后再试"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views looked up below come from this layout, so their ids must exist in
        // dialog_lucky_wheel_rule.
        setContentView(R.layout.dialog_lucky_wheel_rule)
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvRuleContent).text = content

        // One shared listener dismisses the dialog from the close icon, the dimmed backdrop and
        // the OK button, in addition to the outside touches enabled above.
        val close = View.OnClickListener { dismiss() }
        findViewById<ImageView>(R.id.btnClose).setOnClickListener(close)
        findViewById<View>(R.id.dimView).setOnClickListener(close)
        findViewById<TextView>(R.id.btnOk).setOnClickListener(close)
    }
}
