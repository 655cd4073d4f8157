/*
 * What a portfolio sheet shows: an open position (with its direction, volume and number) or a
 * pending buy or sell order. The sheet explainer and the confirm bar pick their wording from it.
 */
package com.brinolix.client.feature.trade.portfolio

/** The subject of a portfolio sheet. */
sealed interface SheetKind {
    /** An open position; [isLong] for a buy. */
    data class Position(val isLong: Boolean, val volume: String, val number: Long) : SheetKind

    /** A pending buy order. */
    data object PendingBuy : SheetKind

    /** A pending sell order. */
    data object PendingSell : SheetKind
}
