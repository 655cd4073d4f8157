package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.model.QuoteDto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * [symbol]'s own quote, lifted out of the all-symbol snapshot; null while the snapshot has none for it.
 */
internal fun InstrumentViewModel.symbolQuotes(quotes: Flow<Map<String, QuoteDto>>): Flow<QuoteDto?> =
    quotes.map { it[symbol] }
