package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.DealDto

// ─────────────────────────────────────────────────────────────────────────────
// Supporting models
// ─────────────────────────────────────────────────────────────────────────────

data class HistoryDealItem(
    val deal: DealDto,
    val digits: Int,
)
