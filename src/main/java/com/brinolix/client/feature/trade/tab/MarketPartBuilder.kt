/*
 * Wraps the listing, the matching instruments and the string-keyed quote map into a MarketPart,
 * passed in that positional order.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.QuoteDto

private fun marketPart(
    list: TradeViewModel.Listing,
    matches: List<InstrumentListItemDto>,
    all: Map<String, QuoteDto>,
    @Suppress("UnusedParameter") _ignored: Unit,
): TradeViewModel.MarketPart = TradeViewModel.MarketPart(list, matches, all)
