/*
 * Holds the two quote screen segments, persisted by enum name.
 */
package com.brinolix.client.feature.trade.domain

/** Quote-screen segment — MY LIST vs ALL MARKETS. */
enum class QuoteSegment {
    MY_LIST,
    ALL_MARKETS;

    /**
     * A null, unknown or differently-cased name falls back to MY_LIST.
     */
    companion object {
        /** Restore a persisted segment, defaulting to MY LIST. */
        fun of(stored: String?): QuoteSegment = entries.firstOrNull { it.name == stored } ?: MY_LIST
    }
}
