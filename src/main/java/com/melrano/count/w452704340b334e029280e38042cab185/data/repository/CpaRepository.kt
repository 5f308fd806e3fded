/*
 * Requests an upload credential for a task's file by sending the task code, content type and byte
 * size as a map through MineRepository.call, which returns the inner payload.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

import com.melrano.count.w452704340b334e029280e38042cab185.data.model.remote.user.UploadCredentialData

/** Upload credentials for a task's files. */
class CpaRepository {
    private val mine by lazy { MineRepository() }

    suspend fun issueCredential(taskCode: String, contentType: String, size: Long): UploadCredentialData =
        mine.call { mine.api.issueCredential(mapOf("taskCode" to taskCode, "contentType" to contentType, "size" to size)) }
}
