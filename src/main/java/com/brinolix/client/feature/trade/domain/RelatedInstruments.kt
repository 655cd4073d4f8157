/*
 * Picks peer instruments for an open symbol from a catalogue: a lazy sequence drops the symbol
 * itself, other categories and disabled entries, narrows forex by shared currency and stocks by
 * country, then sorts and caps.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.TradeMode

/**
 * "Related assets": a symbol's peers — other instruments a user might compare or hop to alongside
 * the one they're viewing.
 */
object RelatedInstruments {
    /**
     * Default cap; take returns fewer when fewer candidates match.
     */
    const val MAX = 8

    /**
     * Peers of [symbol]: same [category], sharing a currency for forex (base/quote) or a country
     * for stocks — capped at [max].
     * The currently open symbol and disabled instruments are excluded. Popular assets
     * surface first, then catalogue order, then symbol.
     */
    fun of(
        symbol: String,
        category: InstrumentCategory,
        baseCurrency: String?,
        quoteCurrency: String,
        country: String?,
        catalogue: List<InstrumentListItemDto>,
        max: Int = MAX,
    ): List<InstrumentListItemDto> =
        catalogue
            .asSequence()
            .filter {
                // Because category must match here, the when below only sees candidates of the
                // open symbol's category.
                it.symbol != symbol && it.category == category && it.tradeMode != TradeMode.DISABLED
            }
            .filter { candidate ->
                when (category) {
                    // With base EUR and quote USD, GBPUSD passes via USD and EURJPY via EUR, while
                    // GBPJPY fails.
                    InstrumentCategory.FOREX -> sharesCurrency(baseCurrency, quoteCurrency, candidate)
                    // A null country excludes every stock, even candidates whose country is also
                    // null.
                    InstrumentCategory.STOCKS -> country != null && candidate.country == country
                    else -> true // other categories aren't narrowed further
                }
            }
            .sortedWith(compareByDescending<InstrumentListItemDto> { it.isPopular }.thenBy { it.sortOrder }.thenBy { it.symbol })
            .take(max)
            .toList()

    /** Same rules, keyed off an existing instrument. */
    fun of(
        instrument: InstrumentListItemDto,
        catalogue: List<InstrumentListItemDto>,
        max: Int = MAX,
    ): List<InstrumentListItemDto> = of(
        symbol = instrument.symbol,
        category = instrument.category,
        baseCurrency = instrument.baseCurrency,
        quoteCurrency = instrument.quoteCurrency,
        country = instrument.country,
        catalogue = catalogue,
        max = max,
    )

    private fun sharesCurrency(base: String?, quote: String?, candidate: InstrumentListItemDto): Boolean {
        // setOfNotNull drops a null base, so such a pair matches only on its quote currency.
        val own = setOfNotNull(base, quote)
        // A null candidate currency never matches, as own holds no nulls.
        return own.contains(candidate.baseCurrency) || own.contains(candidate.quoteCurrency)
    }
}
