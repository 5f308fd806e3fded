/*
 * Shows one character's details. initData reads aiId from the arguments bundle and passes it to
 * InfoViewModel.characterDetail. The observer registered in initObserver then receives
 * characterDetailResult and fills three views: the persona tag labels, a multi-line profile built
 * from the optional fields, and the introduction text.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment.role

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.App
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.FontManager
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.LogUtil
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.FragmentInfoBinding
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.ads.AdsViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.role.InfoViewModel

class InfoFragment : BaseFragment<FragmentInfoBinding, InfoViewModel>() {

    private val TAG = "InfoFragment"

    private var aiId: String = ""
    private var aiName: String = ""

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"
        /**
         * Both values go into the arguments bundle, so the system can restore them when it
         * recreates the fragment. aiName defaults to an empty string.
         */
        fun newInstance(
            aiId: String,
            aiName: String = ""
        ): InfoFragment {
            return InfoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_AI_ID, aiId)
                    putString(ARG_AI_NAME, aiName)
                }
            }
        }
    }

    //广告实例
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentInfoBinding {
        return FragmentInfoBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass() = InfoViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.characterDetailResult.observe(this) { data ->
            LogUtil.d(TAG, "characterDetailResult: $data")
            binding.labelsView.setLabels(data.personaTags)
            // Font index 0 is applied each time a detail result arrives, after the tag labels have
            // been replaced.
            FontManager.applyFont(binding.labelsView, 0)
            // A profile line is added only when its field is non-null and not blank, so missing
            // data never leaves a bare label. The lines are joined with newlines, and if no field
            // qualifies the text is set to an empty string.
            val roleProfileList = mutableListOf<String>()
            data.height?.takeIf { it.isNotBlank() }?.let { roleProfileList.add("身高：$it cm") }
            data.age?.takeIf { it.isNotBlank() }?.let { roleProfileList.add("年龄：$it 岁") }
            val bust = data.bust?.takeIf { it.isNotBlank() }
            val waist = data.waist?.takeIf { it.isNotBlank() }
            val hip = data.hip?.takeIf { it.isNotBlank() }
            // listOfNotNull keeps the measurements that are present, in bust, waist, hip order.
            // For example, bust "86", a blank waist and hip "88" give "86-88". If all three are
            // missing, no line is added.
            listOfNotNull(bust, waist, hip).takeIf { it.isNotEmpty() }?.let {
                roleProfileList.add("三围：${it.joinToString("-")}")
            }
            data.birthday?.takeIf { it.isNotBlank() }?.let { roleProfileList.add("生日：$it") }
            data.constellation?.takeIf { it.isNotBlank() }?.let { roleProfileList.add("星座：$it") }
            data.mbti?.takeIf { it.isNotBlank() }?.let { roleProfileList.add("MBTI：$it") }
            binding.roleProfile.text = roleProfileList.joinToString("\n")
            // Unlike the profile fields, the introduction is assigned without any blank check.
            binding.tvInfo.text = data.introduction
        }
    }


    override fun initData() {
        super.initData()
        arguments?.let {
            // A missing key yields "". If there are no arguments at all, both fields keep their
            // initial "".
            aiId = it.getString(ARG_AI_ID, "")
            aiName = it.getString(ARG_AI_NAME, "")
        }
        // The request is sent even when aiId is empty.
        viewModel.characterDetail(aiId)
    }

    override fun initClick() {
        super.initClick()
    }
}
