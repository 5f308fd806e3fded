/*
 * Turns a payment callback into one integer code, hands it to DouyinPayResultHolder, then closes.
 * Intent extras are read first and the Uri query second, so a usable Uri value overrides the
 * extras. 0 means success, -2 cancel, and -1 anything else or no code found.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil

/**
 * 抖音支付回调页基类。
 * 支持 Intent extras 与 Uri scheme 两种结果传递，统一转换后 postValue 到全局 Holder。
 */
abstract class DYPayEntryBaseActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DYPayEntry"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest callback while this instance is reused.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        val uri = intent?.data
        val bundle = intent?.extras
        var errCode: Int? = null
        try {
            if (bundle != null) {
                // Int.MIN_VALUE marks a missing key. pay_result wins over errCode, and the result
                // string is read only when neither int is present.
                val payResult = bundle.getInt("pay_result", Int.MIN_VALUE)
                val errCodeIn = bundle.getInt("errCode", Int.MIN_VALUE)
                if (payResult != Int.MIN_VALUE) {
                    errCode = payResult
                } else if (errCodeIn != Int.MIN_VALUE) {
                    errCode = errCodeIn
                } else {
                    bundle.getString("result")?.let { errCode = parseResultCode(it) }
                }
            }
            if (uri != null) {
                val jokerResult = uri.getQueryParameter("result")
                val errCodeStr = uri.getQueryParameter("errCode")
                val status = uri.getQueryParameter("status")
                when {
                    // Only the first non-blank parameter counts: with errCode=abc and
                    // result=success, errCode is chosen, fails to parse, and the code stays as the
                    // extras left it.
                    !errCodeStr.isNullOrBlank() -> errCodeStr.toIntOrNull()?.let { errCode = it }
                    !jokerResult.isNullOrBlank() -> errCode = parseResultCode(jokerResult)
                    !status.isNullOrBlank() -> errCode = parseResultCode(status)
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "handleIntent 异常: ${e.message}", e)
        }
        // An exception is only logged, so the code gathered before it, or -1, is still posted and
        // the activity still finishes.
        val finalCode = errCode ?: -1
        LogUtil.d(TAG, "handleIntent: errCode=$finalCode, uri=$uri")
        DouyinPayResultHolder.result.postValue(finalCode)
        finish()
    }

    /**
     * Matching ignores case: "success" or "0" give 0, "cancel" or "user_cancel" give -2, and
     * anything else gives -1.
     */
    private fun parseResultCode(result: String): Int {
        return when {
            result.equals("success", ignoreCase = true) ||
                result.equals("SUCCESS", ignoreCase = true) ||
                result == "0" -> 0
            result.equals("cancel", ignoreCase = true) ||
                result.equals("CANCEL", ignoreCase = true) ||
                result.equals("user_cancel", ignoreCase = true) -> -2
            else -> -1
        }
    }
}
