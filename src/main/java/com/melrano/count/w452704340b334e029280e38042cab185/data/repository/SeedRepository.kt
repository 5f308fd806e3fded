/*
 * Reads the seed home and the user's own submissions, and claims one submission by id, all through
 * MineRepository.call on MineApiService.
 */
package com.melrano.count.w452704340b334e029280e38042cab185.data.repository

/** The seed plan (种草官计划). */
class SeedRepository {
    private val mine by lazy { MineRepository() }

    suspend fun seedHome() = mine.call { mine.api.seedHome() }
    suspend fun seedSubmissionMine() = mine.call { mine.api.seedSubmissionMine() }
    suspend fun seedClaim(submissionId: Long) = mine.call { mine.api.seedClaim(mapOf("submissionId" to submissionId)) }
}
