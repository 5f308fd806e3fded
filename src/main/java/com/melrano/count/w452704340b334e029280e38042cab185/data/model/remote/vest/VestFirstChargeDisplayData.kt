/*
 * Models the first-charge entry display and its gift package.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.vest

/**
 * giftPackage is nullable; both flags default to false.
 */
class VestFirstChargeDisplayData(val showEntry: Boolean = false, val purchased: Boolean = false, val giftPackage: FirstChargeGiftData? = null)

/**
 * memberPackageId is a nullable Long.
 */
class FirstChargeGiftData(val memberPackageId: Long? = null, val title: String? = null)
