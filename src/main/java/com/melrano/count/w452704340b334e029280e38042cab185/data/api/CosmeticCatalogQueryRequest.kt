package com.melrano.count.w452704340b334e029280e38042cab185.data.api

// ── Cosmetic V5 (category-based) ────────────────────────────────────────────

data class CosmeticCatalogQueryRequest(
    val categoryCode: String? = null,
    val gender: String? = null,
    val scopeType: String? = null,
    val aiId: Long? = null,
)
