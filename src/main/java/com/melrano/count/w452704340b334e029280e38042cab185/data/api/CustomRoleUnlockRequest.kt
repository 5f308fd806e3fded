package com.melrano.count.w452704340b334e029280e38042cab185.data.api

/** groupId: the ad group whose ads the user watched for the unlock. */
data class CustomRoleUnlockRequest(val groupId: String)
