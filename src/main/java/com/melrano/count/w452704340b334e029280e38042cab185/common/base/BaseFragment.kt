/*
 * A base for fragments that inflate their binding in onCreateView. In onViewCreated they get a
 * fragment-scoped view model and run initData, initObserver and initClick.
 * onFragmentVisibilityChanged reports show and hide through onHiddenChanged, and reports becoming
 * visible again on resume.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.common.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * A tab page with its view binding and view model: initData, initObserver, then initClick. Tabs
 * switched by show/hide hear of it in onFragmentVisibilityChanged, as they do when resumed.
 */
abstract class BaseFragment<VB : ViewBinding, VM : ViewModel> : Fragment() {
    lateinit var binding: VB
    lateinit var viewModel: VM
    lateinit var mContext: Context
    lateinit var rootView: View

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    abstract fun getViewModelClass(): Class<VM>

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext is set on attach, so it can be used before onCreateView but never before
        // attachment.
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = getViewBinding(inflater, container)
        rootView = binding.root
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done here rather than in onCreateView, so binding is already set when the init hooks
        // run.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        initData()
        initObserver()
        initClick()
    }

    open fun initData() {}
    open fun initObserver() {}
    open fun initClick() {}

    open fun onFragmentVisibilityChanged(isVisible: Boolean) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onFragmentVisibilityChanged(!hidden)
    }

    override fun onResume() {
        super.onResume()
        // A fragment resumed while hidden does not report itself visible.
        if (!isHidden) onFragmentVisibilityChanged(true)
    }
}
