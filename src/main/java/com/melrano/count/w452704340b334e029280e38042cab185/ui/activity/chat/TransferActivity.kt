/*
 * Collects a transfer amount and a remark and returns them to the caller as the activity result.
 * The two fields and the button are built in code and added to the root of the inherited layout. A
 * click checks the amount, sets RESULT_OK with transferAmount as a Double and transferRemark as
 * text, and then finishes.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.chat

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.activity.PlainActivity

/** A transfer to the role: the amount and a remark go back to the chat. */
class TransferActivity : PlainActivity() {
    override val screenTitle = "转账"

    override fun initData() {
        super.initData()
        val amount = EditText(this).apply {
            hint = "金额"
            // Decimals are allowed but a sign is not.
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val remark = EditText(this).apply { hint = "备注" }
        binding.root.addView(amount)
        binding.root.addView(remark)
        binding.root.addView(Button(this).apply {
            text = "转账"
            setOnClickListener {
                // Text that does not parse, including empty text, gives null; zero is refused too,
                // so 0.5 passes and 0 shows a toast.
                val value = amount.text.toString().toDoubleOrNull()
                if (value == null || value <= 0) {
                    ToastUtil.showMessage("请输入金额")
                    return@setOnClickListener
                }
                setResult(Activity.RESULT_OK, Intent().putExtra("transferAmount", value).putExtra("transferRemark", remark.text.toString()))
                finish()
            }
        })
    }
}
