/*
 * Maps each quote update for the symbol to a session value, so every emission carries either
 * defaults or figures taken from that quote.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The trading session [symbol] sits in. Digits follow the instrument, from the quote; the open price
 * is the quote's previous close (`bid - change`) rounded to the instrument's digits. Until a quote
 * arrives the session keeps its defaults.
 */
internal fun InstrumentViewModel.quoteSessions(quotes: Flow<QuoteDto?>): Flow<QuoteSession> =
    quotes.map { quote ->
        if (quote == null) {
            QuoteSession()
        } else {
            // For example, bid 1.2345 with change 0.0012 and 4 digits gives an open price of
            // 1.2333.
            QuoteSession(
                true,
                quote.marketOpen,
                quote.nextOpenAt,
                quote.digits,
                round(quote.bid - quote.change, quote.digits),
            )
        }
    }
