/*
 * A base for screens: it inflates a view binding and sets it as content, gets an activity-scoped
 * view model, then runs initData, initObserver and initClick in that order. It owns one lazily
 * made loading dialog. The loadingDialog property, getLoadingDialog and the show and dismiss
 * helpers all share that dialog, and onDestroy dismisses it. Other helpers move content below the
 * status bar and fetch a checked box id.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.melrano.count.w452704340b334e029280e38042cab185.common.DeviceIDManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.DeviceUtil
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.ToastUtil
import com.melrano.count.w452704340b334e029280e38042cab185.ui.dialog.LoadingDialog

/** A screen with its view binding and view model: initData, initObserver, then initClick. */
abstract class BaseActivity<VB : ViewBinding, VM : ViewModel> : AppCompatActivity() {
    lateinit var binding: VB
    lateinit var viewModel: VM
    private var loading: LoadingDialog? = null

    /** The screen's loading spinner, made on first use. */
    val loadingDialog: LoadingDialog
        /**
         * JvmName keeps this getter from clashing on the JVM with the getLoadingDialog() function.
         * Unlike that function, it makes a dialog even while the activity is finishing.
         */
        @JvmName("loadingDialogOrNew") get() = loading ?: LoadingDialog(this).also { loading = it }

    /** A WebView off screen, for the web ad the App loads. */
    val bgWebView: WebView by lazy { WebView(this) }

    abstract fun getViewBinding(): VB
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getViewBinding()
        setContentView(binding.root)
        // Obtained after setContentView and before the init hooks, so subclasses can use both
        // binding and viewModel in all three hooks.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}
    open fun initObserver() {}
    open fun initClick() {}

    fun getLoadingDialog(): LoadingDialog? {
        // Returns null rather than making a new dialog for a finishing activity; a dialog made
        // earlier is still returned.
        if (loading == null && !isFinishing) loading = LoadingDialog(this)
        return loading
    }

    fun showLoadingDialog() {
        // Does nothing when there is no dialog or it already shows, so repeated calls are
        // harmless.
        getLoadingDialog()?.takeIf { !it.isShowing }?.show()
    }

    fun dismissLoadingDialog() {
        loading?.takeIf { it.isShowing }?.dismiss()
    }

    /** Keeps the top of the page below the status bar. */
    fun setupWindowInsetsForTopBar() {
        // Replaces any listener already on the root. The insets are returned unconsumed, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
            insets
        }
    }

    /** Puts the view below the status bar, gapDp under it. */
    fun applyStatusBarTopInset(view: View, gapDp: Int) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            (v.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = top + (gapDp * resources.displayMetrics.density).toInt()
            v.requestLayout()
            insets
        }
    }

    /** The device's box id, or null when none could be had. */
    fun loadBoxId(callback: (String?) -> Unit) {
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) {
                // An id that fails isValidIdentity reaches the callback as null.
                callback(boxId.takeIf { DeviceUtil.isValidIdentity(it) })
            }
        })
    }

    /** The coin-short guide; a toast, so that it outlives a screen that closes as it shows. */
    fun showCoinShortGuideDialog() = ToastUtil.showMessage("心动币不足，请先充值")

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left showing on the closing
        // window.
        dismissLoadingDialog()
        super.onDestroy()
    }
}
