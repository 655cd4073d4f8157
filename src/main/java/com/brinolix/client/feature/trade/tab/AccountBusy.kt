/*
 * Combines the account type being created, the pending top-up flag, the one-tap and own-trade-size
 * preferences and the tapping set into one Busy value.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.AccountType
import com.brinolix.client.feature.trade.data.TradingPreferences

private fun accountBusy(
    type: AccountType?,
    pending: Boolean,
    prefs: TradingPreferences,
    tapping: Set<String>,
): TradeViewModel.Busy = TradeViewModel.Busy(
    creating = type,
    toppingUp = pending,
    oneTapTrading = prefs.oneTapTrading,
    ownTradeSize = prefs.ownTradeSize,
    tapping = tapping,
)
