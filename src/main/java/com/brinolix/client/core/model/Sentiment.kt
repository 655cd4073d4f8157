package com.brinolix.client.core.model

/**
 * 👥 Sentiment — "X% traders buy / Y% sell" on an instrument.
 */
object Sentiment {
    /** Min open positions for a real distribution. */
    const val MIN_TRADERS: Int = 3

    /** Max symbols in one batch sentiment request. */
    const val MAX_SYMBOLS: Int = 50

    /** TTL cache for batch sentiment results (ms). */
    const val CACHE_MS: Long = 30_000
}
