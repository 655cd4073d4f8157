/*
 * Returns the first demo account that can trade and is not the active one, or null when nothing
 * matches.
 */
package com.brinolix.client.feature.trade.order

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountDto

internal fun findDemoAccount(list: List<TradingAccountDto>, activeId: String?): TradingAccountDto? =
    list.firstOrNull { it.id != activeId && it.type == AccountType.DEMO && it.canTrade }
