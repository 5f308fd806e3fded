/*
 * Extends the PlainActivity page with one rules button. Each tap builds a new ActivityRuleDialog
 * with a fixed rules text and shows it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.widget.Button
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.ActivityRuleDialog

/** The lucky wheel; its rules open in ActivityRuleDialog. */
class LuckyWheelActivity : PlainActivity() {
    override val screenTitle = "幸运大转盘"

    override fun initData() {
        // This runs first so the title and extras text are set before the button is appended below
        // them on binding.root.
        super.initData()
        binding.root.addView(Button(this).apply {
            text = "活动规则"
            setOnClickListener { ActivityRuleDialog(this@LuckyWheelActivity, "每天可免费转动一次，观看广告可多转一次，奖品以实际到账为准。").show() }
        })
    }
}
