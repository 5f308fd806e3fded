/*
 * Request body that saves a background URL for an Int AI id; resourceId may be null.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class V5DressChangeSaveRequest(val aiId: Int, val bgUrl: String, val resourceId: String?, val operationId: String)
