/*
 * Shows the title extra and loads the url extra in the page's WebView. Back finishes the activity.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import android.webkit.WebViewClient
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityWebBinding

/** A web page: the "title" extra as its title, the page of the "url" extra under it. */
class WebActivity : BaseActivity<ActivityWebBinding, BaseViewModel>() {
    override fun getViewBinding() = ActivityWebBinding.inflate(layoutInflater)
    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        // A missing title falls back to "网页".
        binding.title.text = intent.getStringExtra("title") ?: "网页"
        // Links open in this page, not in a browser.
        binding.webView.webViewClient = WebViewClient()
        // Without a url extra the WebView stays blank, with only the title shown.
        intent.getStringExtra("url")?.let { binding.webView.loadUrl(it) }
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }
}
