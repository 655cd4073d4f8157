/*
 * Four trade-marker kinds; MarkerPlacement derives side and entry/exit from them.
 */
package com.brinolix.client.core.chart.overlay

/** Trade-marker kinds: buy or sell, entry (IN) or exit (OUT). */
enum class MarkerKind {
    BUY_IN,

    SELL_IN,

    BUY_OUT,

    SELL_OUT,
}
