/*
 * Base for simple screens. A subclass supplies screenTitle, and initData writes it plus every
 * intent extra as a "key: value" line. Subclasses that call super.initData() first can then append
 * their own views to binding.root.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.activity

import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseActivity
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ActivityPlainBinding

/** A screen that shows its title and, under it, the extras it was opened with. */
abstract class PlainActivity : BaseActivity<ActivityPlainBinding, BaseViewModel>() {
    abstract val screenTitle: String

    override fun getViewBinding(): ActivityPlainBinding = ActivityPlainBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        binding.title.text = screenTitle
        val extras = intent.extras
        // Keys are sorted, so extras {b=2, a=1} show "a: 1" above "b: 2". No extras gives an empty
        // text.
        binding.content.text = extras?.keySet()?.sorted()?.joinToString("\n") { "$it: ${extras.get(it)}" }.orEmpty()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }
}
