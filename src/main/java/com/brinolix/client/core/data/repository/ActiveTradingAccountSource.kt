/*
 * Exposes the currently active trading account as observable state.
 */
package com.brinolix.client.core.data.repository

import com.brinolix.client.core.model.TradingAccountDto
import kotlinx.coroutines.flow.StateFlow

/** Источник активного торгового счёта. */
interface ActiveTradingAccountSource {
    /**
     * The value is nullable, so readers must handle null.
     */
    val activeAccount: StateFlow<TradingAccountDto?>
}
