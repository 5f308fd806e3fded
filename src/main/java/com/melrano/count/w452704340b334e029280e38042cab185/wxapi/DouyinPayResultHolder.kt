/*
 * Process-wide LiveData that carries the latest payment code from the entry activity until reset
 * clears it.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.wxapi

import androidx.lifecycle.MutableLiveData

/**
 * 抖音支付回调结果暂存：DYPayEntryBaseActivity 收到回调后 postValue。
 */
object DouyinPayResultHolder {
    val result = MutableLiveData<Int?>()

    /** 清空已处理的结果，避免重复处理 */
    fun reset() {
        result.value = null
    }
}
