/*
 * Shows one image from an Intent URL, or a waiting state that is replaced in place by the image or
 * an error text once the shared task manager publishes a result. initData picks the mode once, and
 * showGenerating, showImage and showGenerateError each switch which of the three layout groups is
 * visible. The generating flag is set by showGenerating and cleared by stopGenerating, and it
 * decides whether back closes the page at once or asks first. Saving runs from a confirm dialog to
 * the storage permission check to a coroutine save, with pendingSaveUrl carrying the URL across
 * the permission request.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.Manifest
import android.view.View
import android.os.Handler
import android.os.Looper
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.manager.PhotoTogetherTaskManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.AlbumSaver
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityImagePreviewBinding
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.TipDialog3
import kotlinx.coroutines.launch

/**
 * 图片预览页。
 *
 * 点返回按钮或返回键关闭。
 *
 * 三种场景（由 Intent 参数决定）：
 * 1) **普通预览** [EXTRA_IMAGE_URL]：加载图片网址。
 * 2) **生成结果预览** [EXTRA_ENABLE_SAVE]：加载图片网址，并允许长按图片保存到系统相册。
 * 3) **结果生成中** [EXTRA_GENERATING]：展示"生成中"动画，监听 [PhotoTogetherTaskManager] 的结果：
 *    - 生成成功：本页原地替换为生成的图片；
 *    - 生成失败：本页原地展示报错文案；
 *    - 生成中点击返回 / 关闭：二次确认，确认后退出。
 */
class ImagePreviewActivity : BaseActivity<ActivityImagePreviewBinding, BaseViewModel>() {

    /** 存储权限申请，授权后继续保存待保存的图片。 */
    private val savePermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val url = pendingSaveUrl
        // Cleared before the result is checked, so a later callback never reuses a stale URL.
        pendingSaveUrl = null
        if (granted && !url.isNullOrEmpty()) {
            // Goes back through saveToAlbum, so the permission check and the loading-dialog guard
            // run again.
            saveToAlbum(url)
        } else {
            // A denial and an empty pending URL both end here with the same message.
            ToastUtil.showMessage("未获得存储权限，无法保存到相册")
        }
    }
    /** 当前生成中提示文案的下标，点数到 3 后轮换到下一条。 */
    private var tipIndex = 0
    /** 生成中文案动画的点数（1~3）。 */
    private var dotCount = 0
    /** 当前是否处于生成中状态（控制返回是否弹二次确认）。 */
    private var generating = false
    /** 等待存储权限授权后要保存的图片地址。 */
    private var pendingSaveUrl: String? = null
    /**
     * Bound to the main looper so tipRunnable can update views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so repeated back presses show at most one dialog, and so onDestroy can dismiss it.
     */
    private var generatingExitDialog: TipDialog3? = null
    private val tipRunnable = object : Runnable {
        override fun run() {
            // Cycles 1, 2, 3, 1; the first tick starts from 0 and gives 1.
            dotCount = if (dotCount >= 3) 1 else dotCount + 1
            binding.tvGeneratingTitle.text = GENERATING_TIPS[tipIndex] + ".".repeat(dotCount)
            // Example: tip 0 shows with ".", then "..", then "...". The index then moves to 1, so
            // the next tick shows tip 1 with ".". Each tip therefore lasts three ticks, or 1.8 s.
            if (dotCount == 3) {
                tipIndex = (tipIndex + 1) % GENERATING_TIPS.size
            }
            // Reposts itself every 600 ms and only stops when removeCallbacks is called.
            handler.postDelayed(this, 600L)
        }
    }

    override fun getViewBinding(): ActivityImagePreviewBinding {
        return ActivityImagePreviewBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // Generating mode takes priority, so EXTRA_IMAGE_URL is not read in this case.
        if (intent.getBooleanExtra(EXTRA_GENERATING, false)) {
            showGenerating()
            return
        }
        val url = intent.getStringExtra(EXTRA_IMAGE_URL)
        if (!url.isNullOrEmpty()) {
            showImage(url)
        } else {
            ToastUtil.showMessage("图片地址为空")
            // With no URL there is nothing to show, so the page closes right after the toast.
            finish()
        }
    }

    /** 进入"生成中"状态：展示动画并监听结果 LiveData。 */
    private fun showGenerating() {
        generating = true
        binding.img.visibility = View.GONE
        binding.llError.visibility = View.GONE
        binding.llGenerating.visibility = View.VISIBLE
        // Posted without delay, so the first text appears at once rather than after 600 ms.
        handler.post(tipRunnable)
        // These observers are registered only in generating mode. They are tied to this activity's
        // lifecycle.
        PhotoTogetherTaskManager.generateResult.observe(this) { data ->
            val url = data?.imageUrl
            // A null value or a result without a URL is ignored and waiting continues. This
            // includes the null written back below, which fires this observer again.
            if (!url.isNullOrEmpty()) {
                // 消费结果，避免重复回调
                PhotoTogetherTaskManager.generateResult.value = null
                // 本页原地替换为生成成功的图片
                showImage(url)
            }
        }
        PhotoTogetherTaskManager.generateError.observe(this) { error ->
            if (error == null) return@observe
            // Reset before handling, so a value delivered again does not repeat the dialog or the
            // error.
            PhotoTogetherTaskManager.generateError.value = null

            // The error code picks between leaving the page with a guide dialog and showing the
            // error inline.
            if (BaseViewModel.isGloballyHandledError(error.code)) {
                // 全局处理的错误：弹出引导弹窗并关闭本页
                showCoinShortGuideDialog()
                finish()
            } else {
                // 其他失败：本页原地提示报错文案，返回键 / 状态栏返回直接退出本页
                showGenerateError(error.message)
            }
        }
    }

    /** 展示图片（普通预览 / 生成成功），可选长按保存。 */
    private fun showImage(url: String) {
        // Clears the generating flag, so back exits without confirmation after a successful
        // result.
        stopGenerating()
        binding.llGenerating.visibility = View.GONE
        binding.llError.visibility = View.GONE
        binding.img.visibility = View.VISIBLE
        GlideUtil.loadImage(this, url, binding.img)
        // Read from the same Intent in both modes, so a generated result can be saved only if the
        // caller also passed this extra.
        if (intent.getBooleanExtra(EXTRA_ENABLE_SAVE, false)) {
            binding.img.setOnLongClickListener {
                showSaveConfirm(url)
                true
            }
        }
    }

    /** 生成失败：原地提示报错文案，等待用户手动返回。 */
    private fun showGenerateError(message: String) {
        stopGenerating()
        binding.llGenerating.visibility = View.GONE
        binding.img.visibility = View.GONE
        binding.llError.visibility = View.VISIBLE
        // A blank server message falls back to the default retry text.
        binding.tvErrorTip.text = if (message.isBlank()) "图片生成失败，请返回重试" else message
    }

    private fun stopGenerating() {
        generating = false
        handler.removeCallbacks(tipRunnable)
    }

    private fun showSaveConfirm(url: String) {
        // Skips the dialog when the window is closing.
        if (isFinishing || isDestroyed) return
        val dialog = TipDialog3(this, SAVE_CONFIRM_CONTENT, "保存", SAVE_CONFIRM_TITLE)
        dialog.setTipListener(object : TipDialog3.TipListener {
            override fun confirm() {
                dialog.dismiss()
                saveToAlbum(url)
            }

            override fun showNativeAdView(nativeAdView: android.widget.FrameLayout?) {}
        })
        dialog.show()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { handleBack() }
        // 系统返回键统一走这里
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })
    }

    /**
     * 返回 / 关闭：
     * - 非生成中：直接退出（普通预览、生成成功预览、报错页都走这里）；
     * - 生成中：二次确认，确认后退出。
     */
    private fun handleBack() {
        if (!generating) {
            finish()
            return
        }
        showExitConfirm()
    }

    private fun showExitConfirm() {
        if (isFinishing || isDestroyed) return
        // An exit dialog already on screen is reused instead of stacked.
        if (generatingExitDialog?.isShowing == true) return
        val dialog = TipDialog3(this, EXIT_CONFIRM_CONTENT, "确认", cancelText = "取消")
        dialog.setTipListener(object : TipDialog3.TipListener {
            override fun confirm() {
                dialog.dismiss()
                finish()
            }

            override fun showNativeAdView(nativeAdView: android.widget.FrameLayout?) {}
        })
        generatingExitDialog = dialog
        dialog.show()
    }

    /**
     * Stops the self-reposting tip loop and drops the dialog before the window goes away.
     */
    override fun onDestroy() {
        handler.removeCallbacks(tipRunnable)
        generatingExitDialog?.dismiss()
        generatingExitDialog = null
        super.onDestroy()
    }

    /**
     * Returns false after launching the request. The launcher callback then resumes the save with
     * pendingSaveUrl.
     */
    private fun ensureStoragePermission(imageUrl: String): Boolean {
        if (AlbumSaver.hasStoragePermission(this)) return true
        pendingSaveUrl = imageUrl
        savePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return false
    }

    private fun saveToAlbum(url: String) {
        if (!ensureStoragePermission(url)) return
        // loadingDialog comes from the base class. While it shows, a save is already running, so a
        // second one is ignored.
        if (loadingDialog.isShowing) return
        loadingDialog.show()
        // Runs in lifecycleScope, so the save is cancelled if the page is destroyed while it is
        // still running.
        lifecycleScope.launch {
            val success = AlbumSaver.saveImage(this@ImagePreviewActivity, url)
            loadingDialog.dismiss()
            if (success) {
                ToastUtil.showMessage("图片已保存到相册")
            } else {
                ToastUtil.showMessage("保存失败，请稍后重试")
            }
        }
    }

    companion object {
        /** Intent key：图片网址。 */
        const val EXTRA_IMAGE_URL = "url"

        /** Intent key：是否支持长按保存（生成结果预览场景传入）。 */
        const val EXTRA_ENABLE_SAVE = "enable_save"

        /** Intent key：进入"结果生成中"状态（true 表示要等待生成结果）。 */
        const val EXTRA_GENERATING = "generating"

        /** 生成中可循环展示的文案。 */
        private val GENERATING_TIPS = arrayOf(
            "图片正在加速生成中",
            "AI 正在为你合成专属合影",
            "正在渲染画面细节，马上就好"
        )

        /** 生成中离开确认文案。 */
        private const val EXIT_CONFIRM_CONTENT = "照片还在生成中，离开将丢失本次结果，确定离开？"

        /** 保存确认弹窗标题。 */
        private const val SAVE_CONFIRM_TITLE = "保存图片"

        /** 保存确认弹窗内容。 */
        private const val SAVE_CONFIRM_CONTENT = "图片将保存到系统相册，请注意保护个人隐私"
    }
}
