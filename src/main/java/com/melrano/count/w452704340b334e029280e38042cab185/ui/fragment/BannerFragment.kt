/*
 * Shows one RecordsData as a full-size banner and reports taps on it. The record and the listener
 * are kept in fields that are set from outside. initData loads the record's bigImage into
 * binding.img. The root view's click handler passes the record held at that moment to the
 * listener.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.ui.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import com.melrano.count.w452704340b334e029280e38042cab185.common.base.BaseFragment
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.common.utils.GlideUtil
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.RecordsData
import com.melrano.count.w452704340b334e029280e38042cab185.databinding.ViewBannerBinding

class BannerFragment : BaseFragment<ViewBannerBinding, BaseViewModel>() {
    
    /**
     * Stays null until setRecordsData or setData assigns it. Both setters write this same field,
     * and neither one reloads the image.
     */
    private var recordsData: RecordsData? = null
    private var onBannerClickListener: OnBannerClickListener? = null
    
    fun getRecordsData(): RecordsData? {
        return this.recordsData
    }
    fun setRecordsData(recordsData: RecordsData?) {
        this.recordsData = recordsData
    }
    fun getOnBannerClickListener(): OnBannerClickListener? {
        return this.onBannerClickListener
    }

    fun setOnBannerClickListener( onBannerClickListener: OnBannerClickListener?) {
        
        this.onBannerClickListener = onBannerClickListener
    }

    
    override fun getViewBinding(inflater: LayoutInflater,container: ViewGroup?): ViewBannerBinding {
        return ViewBannerBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // If the record is still null when initData runs, no image is loaded. A record set after
        // this point changes what clicks report, but not the image shown.
        recordsData?.let {
            GlideUtil.loadImage(mContext, it.bigImage, binding.img)

        }
    }
    override fun initObserver() {
        super.initObserver()
    }

    override fun initClick() {
        super.initClick()
        binding.root.setOnClickListener {
            // The field is read at tap time, so the listener gets the current record, which may be
            // null. If no listener is set, the tap does nothing.
            onBannerClickListener?.onBannerClick(recordsData)
        }
    }

    fun setData(recordsData: RecordsData?) {
        this.recordsData = recordsData
    }

    /**
     * Lets the host learn which record's banner was tapped.
     */
    interface OnBannerClickListener {
        fun onBannerClick(recordsData: RecordsData?)
    }
}
