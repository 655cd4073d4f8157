/*
 * Says what one live quote did to a BarSeries: it opened a new bar, which also means the bar
 * before it closed, or it only moved the bar still building.
 */
package com.brinolix.client.core.chartmath.series

/** The effect of [BarSeries.ingestQuote] on the series. */
sealed interface BarUpdate {
    /** A new bar opened at [index]; the bar before it is now closed. */
    data class Added(val index: Int) : BarUpdate

    /** The building bar at [index] took the quote's price. */
    data class Updated(val index: Int) : BarUpdate
}
