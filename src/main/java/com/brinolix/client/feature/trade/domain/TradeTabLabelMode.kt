/*
 * Maps a stored string back to a label mode by exact, case-sensitive enum name, defaulting to PNL.
 */
package com.brinolix.client.feature.trade.domain

enum class TradeTabLabelMode {
    PNL,
    BALANCE,
    TEXT;

    companion object {
        /** Falls back to [PNL] for unknown or missing values. */
        fun of(stored: String?): TradeTabLabelMode =
            entries.firstOrNull { it.name == stored } ?: PNL
    }
}
