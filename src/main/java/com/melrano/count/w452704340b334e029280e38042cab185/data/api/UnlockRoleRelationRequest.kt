/*
 * Request body that unlocks a role relation by AI id and ad group id.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class UnlockRoleRelationRequest(val aiId: String, val groupId: String)
