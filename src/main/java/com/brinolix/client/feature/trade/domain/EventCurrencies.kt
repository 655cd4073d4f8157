/*
 * Picks the currencies whose economic events concern an instrument: its base and quote currency,
 * dropping a missing or blank base and a repeat, base first.
 */
package com.brinolix.client.feature.trade.domain

/** The currencies an instrument's economic events are looked up by. */
object EventCurrencies {
    /** The distinct non-blank codes of [base] and [quote]; empty when neither is usable. */
    fun of(base: String?, quote: String?): List<String> =
        listOfNotNull(base, quote).filter { it.isNotBlank() }.distinct()
}
