/*
 * Shows a chat image full screen with save and close buttons, and an extension decides whether a
 * tapped chat image opens this dialog or starts an unlock flow. Saving checks storage permission
 * first. Without it, the dialog parks itself in a static weak reference and asks the host activity
 * for permission, and onStoragePermissionResult later resumes the save. With permission, the save
 * runs in a coroutine that toasts the outcome and dismisses the dialog on success. A TipListener
 * fills the native ad container during onCreate.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.R
import com.melrano.count.app.ad.AdShowManager
import com.melrano.count.app.ad.AdTrigger
import com.melrano.count.app.ad.adaction.NativeAdStateDelegate
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.AlbumSaver
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.unlock.UnlockGrant
import com.melrano.count.app.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.w452704340b334e029280e38042cab185.manage.V5UnlockManager

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ChatPictureDialog(
    context: Context,
    private val imageUrl: String
) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * Must be set before show, because onCreate calls it once to fill the ad container.
     */
    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_picture)
        val img = findViewById<ImageView>(R.id.chatPictureImg)
        GlideUtil.loadImage(context, imageUrl, img)
        findViewById<ImageView>(R.id.downloadPic).setOnClickListener { saveToAlbum() }
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        tipListener?.showNativeAdView(findViewById<FrameLayout>(R.id.nativeAdView))
    }

    /**
     * 存相册：无存储权限时先动态申请；有权限则在协程中保存图片，结果 toast，成功后关闭弹窗。
     */
    private fun saveToAlbum() {
        LogUtil.d(TAG, "saveToAlbum start, imageUrl=$imageUrl, sdk=${Build.VERSION.SDK_INT}")

        if (!AlbumSaver.hasStoragePermission(context)) {
            LogUtil.d(TAG, "需要存储权限，发起动态申请")
            // Held weakly so a pending request does not keep a closed dialog alive; only the most
            // recent dialog is remembered.
            pendingPermissionDialog = WeakReference(this)
            ActivityCompat.requestPermissions(
                hostActivity(),
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_STORAGE_PERMISSION
            )
            return
        }

        // A LifecycleOwner context runs the save in its own scope, which dismiss does not cancel;
        // otherwise saveScope is used and dismiss cancels it.
        val lifecycleScope = (context as? LifecycleOwner)?.lifecycleScope ?: saveScope.also {
            LogUtil.d(TAG, "context=${context.javaClass.name} 不是 LifecycleOwner，改用弹窗自身协程")
        }
        lifecycleScope.launch {
            val ok = AlbumSaver.saveImage(context, imageUrl)
            ToastUtil.showMessage(if (ok) "图片已保存到相册" else "保存失败，请稍后重试")
            if (ok) dismiss()
        }
    }

    /** 沿 ContextWrapper 链一路解包到 Activity */
    private fun hostActivity(): Activity {
        var c: Context = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return context as Activity
    }

    override fun dismiss() {
        saveScope.cancel()
        super.dismiss()
    }

    fun interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    /**
     * SupervisorJob keeps one failed save from cancelling the whole scope, and Main.immediate lets
     * the toast and dismiss touch views directly.
     */
    private val saveScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    companion object {
        private const val TAG = "ChatPictureDialog"
        private const val REQUEST_STORAGE_PERMISSION = 3001

        private var pendingPermissionDialog: WeakReference<ChatPictureDialog>? = null

        /**
         * 存储权限申请结果：授予则重发保存，拒绝给 toast。
         */
        fun onStoragePermissionResult(requestCode: Int, grantResults: IntArray) {
            if (requestCode != REQUEST_STORAGE_PERMISSION) return
            val dialog = pendingPermissionDialog?.get()
            // Cleared before the result is checked, so a repeated or denied result cannot trigger
            // the save again.
            pendingPermissionDialog = null
            // Only one permission is requested, so only the first result is checked; an empty
            // array counts as denied.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showMessage("需要存储权限才能保存图片")
                return
            }
            // Does nothing when the dialog has already been garbage-collected.
            dialog?.saveToAlbum()
        }
    }
}

/**
 * 点击 AI 消息体内图片：带图URL → 弹大图；无图URL → 走 V5UnlockManager 解锁流程。
 */
fun BaseActivity<*, *>.handleChatPictureClick(
    imageUrl: String?,
    aiRoleId: Int,
    onUnlockSuccess: (UnlockGrant) -> Unit,
) {
    // A null or empty URL falls through to the unlock flow.
    if (!imageUrl.isNullOrEmpty()) {
        ChatPictureDialog(this, imageUrl).apply {
            // Set inside apply before show so the dialog's onCreate can use it; no ad is shown
            // when the layout has no container.
            tipListener = ChatPictureDialog.TipListener { nativeAdView ->
                if (nativeAdView != null) {
                    AdShowManager.showNativeAd(
                        this@handleChatPictureClick, nativeAdView,
                        object : NativeAdStateDelegate(
                            App.adsViewModel,
                            AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                        ) {}, App.isVIP()
                    )
                }
            }
            show()
        }
    } else {
        V5UnlockManager.unlock(
            this,
            V5UnlockPoint.AI_V5_DIALOGUE_TO_IMAGE,
            aiId = aiRoleId.takeIf { it > 0 },
            resourceId = aiRoleId.takeIf { it > 0 }?.toString(),
            adTrigger = AdTrigger.AI_MAIN_CHAT_IMAGE_UNLOCK.value,
            onUnlocked = onUnlockSuccess,
        )
    }
}
