/*
 * A package with a Long id, a nullable name, a Double price and an Int day count.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.member

class MemberPackageData(val id: Long = 0, val packageName: String? = null, val price: Double = 0.0, val days: Int = 0)
