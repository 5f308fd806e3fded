/*
 * Handles the two buttons of the app update dialog. Confirm opens the update's download address
 * through a view intent. Close first reports the closing to the main activity's view model. It
 * then ends the activity when the update is forced, or just dismisses the dialog otherwise.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.SystemUpdataData
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.UpdataDialog

/**
 * App版本更新 对话框回调
 */
class AppUpdateClickListener(
    private val result: SystemUpdataData,
    private val activity: MainActivity,
    private val dialog: UpdataDialog
) : UpdataDialog.UpdataClickListener {

    override fun onClick() {
        result?.let {
            // An empty or malformed address never reaches an intent; the user gets the
            // invalid-address toast instead.
            if (!it.apkPath.isNullOrEmpty() && URLUtil.isValidUrl(it.apkPath)) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.apkPath)))
                    // 点击下载后关闭对话框（非强制）
                    if (it.isForceUpdate != true) {
                        dialog.dismiss()
                    }
                } catch (e: Exception) {
                    ToastUtil.showMessage("无法打开下载链接")
                }
            } else {
                ToastUtil.showMessage("下载地址无效")
            }
        }
    }

    override fun onClose() {
        // The close is reported before branching, so it is sent for forced updates as well. An
        // absent id is sent empty, not as the text "null".
        activity.viewModel.closeVersionUpdate(result.tksyVersionUpdateSubChannelId?.toString().orEmpty())
        result?.let {
            // A null isForceUpdate counts as not forced.
            if (it.isForceUpdate == true) {
                // 强制更新：关闭后结束当前页面
                activity.finish()
            } else {
                // 非强制更新：关闭对话框
                dialog.dismiss()
            }
        }
    }
}
