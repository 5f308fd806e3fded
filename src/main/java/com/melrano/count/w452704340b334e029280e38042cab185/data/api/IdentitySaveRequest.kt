/*
 * Request body that saves the name, persona and relation the user sets for one AI.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.api

data class IdentitySaveRequest(val aiId: String, val exclusiveName: String, val bgPersona: String, val roleRelation: String)
