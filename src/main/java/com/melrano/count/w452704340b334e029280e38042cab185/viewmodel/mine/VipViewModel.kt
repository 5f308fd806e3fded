/*
 * Steps through a membership purchase. Packages and payment methods load first, initiatePayment
 * creates the order from a package id and channel, and queryPaymentResult checks an order number
 * afterwards. VestFirstChargeManager supplies the first-charge display. Every call goes through
 * request, which uses launchRequest and sends failures to errorState.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.melrano.count.app.common.base.BaseViewModel
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.PaymentV3Data
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.MemberPackageData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest.VestFirstChargeDisplayData
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.ContentRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.MineRepository
import com.melrano.count.w452704340b334e029280e38042cab185.data.repository.UserRepository
import com.melrano.count.w452704340b334e029280e38042cab185.manage.VestFirstChargeManager

/** The membership page: packages, payment methods, the order and its result, the first-charge gift. */
class VipViewModel : BaseViewModel() {
    private val repository by lazy { MineRepository() }
    val packagesResult = MutableLiveData<List<MemberPackageData>>()
    val paymentMethodListResult = MutableLiveData<List<PayEntranceMethodData>>()
    val paymentResult = MutableLiveData<PaymentV3Data>()
    /** The order's state on the server: "PAID" or not. */
    val payStatusResult = MutableLiveData<String>()
    val firstChargeResult = MutableLiveData<VestFirstChargeDisplayData?>()

    private fun request(block: suspend () -> Unit) = launchRequest(block) { errorState.value = it }

    fun memberPackageList() = request { packagesResult.value = repository.memberPackageList() }
    fun paymentMethodList() = request { paymentMethodListResult.value = ContentRepository().paymentMethodList() }
    /**
     * May post null, since firstChargeResult is nullable.
     */
    fun firstCharge() = request { firstChargeResult.value = VestFirstChargeManager.display() }
    fun initiatePayment(packageId: Long, payChannel: String) = request { paymentResult.value = repository.initiatePayment(packageId, payChannel) }

    /** Asks the server whether the order is paid; a paid order reloads the profile, so VIP shows. */
    fun queryPaymentResult(orderNo: String) = request {
        val status = repository.queryPaymentResult(orderNo)
        // The profile reload finishes before the status is posted, so an observer sees "PAID" only
        // after that request ran; the reload's return value is not kept. Any other string is
        // posted without a reload.
        if (status == "PAID") UserRepository().findUserInfo()
        payStatusResult.value = status
    }
}
