/*
 * Bundles the five account inputs, including a nullable live account, into one AccountPart.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.LiveAccount

/**
 * Arguments are passed by position, so their order must match AccountPart's constructor.
 */
private fun accountPart(
    signedIn: Boolean,
    status: AccountsStatus,
    list: List<TradingAccountDto>,
    live: LiveAccount?,
    busy: TradeViewModel.Busy,
): TradeViewModel.AccountPart = TradeViewModel.AccountPart(signedIn, status, list, live, busy)
