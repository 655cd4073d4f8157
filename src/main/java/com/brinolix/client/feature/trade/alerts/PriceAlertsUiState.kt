package com.brinolix.client.feature.trade.alerts

import com.brinolix.client.feature.trade.data.TradeError

/** Screen state: the account gate (signed out), the initial load, or the account's active and past alerts. */
data class PriceAlertsUiState(
    val signedIn: Boolean = true,
    val loading: Boolean = true,
    val loadError: TradeError? = null,
    val active: List<AlertItem> = emptyList(),
    val past: List<AlertItem> = emptyList(),
)
