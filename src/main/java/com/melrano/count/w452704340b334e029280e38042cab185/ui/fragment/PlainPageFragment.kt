package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentPlainPageBinding

/** The page of a main-screen tab whose fragment has not joined the app yet: the tab's name. */
class PlainPageFragment : BaseFragment<FragmentPlainPageBinding, BaseViewModel>() {
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentPlainPageBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        binding.name.text = arguments?.getString("name")
    }

    companion object {
        fun of(name: String) = PlainPageFragment().apply { arguments = bundleOf("name" to name) }
    }
}
