/*
 * Seed plan answers. Every field has a default, so an absent one reads as 0 or null, and a missing
 * records list is null rather than empty.
 */
package com.melrano.count.app.data.model.remote.seed

/** The seed plan's page (v5/seed/home). */
class SeedHomeData(val title: String? = null, val rule: String? = null, val rewardCoin: Int = 0)

/** The user's seed submissions (v5/seed/mine). */
class SeedMineData(val records: List<SeedRecordData>? = null)

class SeedRecordData(val id: Long = 0, val imageUrl: String? = null, val status: String? = null)

/** A claimed seed reward (v5/seed/claim). */
class SeedClaimResultData(val rewardCoin: Int = 0)
