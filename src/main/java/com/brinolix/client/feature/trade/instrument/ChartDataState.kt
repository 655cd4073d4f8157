/*
 * Holds one immutable snapshot of chart data: the bar series plus flags for initial loading,
 * errors and backfill of older bars. A default instance means a load in progress on
 * DEFAULT_TIMEFRAME, with a series whose clock uses that same timeframe.
 */
package com.brinolix.client.feature.trade.instrument

import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.data.TradeError

/**
 * The chart data for the current instrument + [timeframe]: the fetched [series]
 * plus the loading / error / older-bar-backfill state the view renders.
 */
data class ChartDataState(
    val timeframe: Timeframe = DEFAULT_TIMEFRAME,
    val series: BarSeries = BarSeries(CandleClock(DEFAULT_TIMEFRAME)),
    val loading: Boolean = true,
    val error: TradeError? = null,
    val loadingOlder: Boolean = false,
    val reachedStart: Boolean = false,
    val reachedLimit: Boolean = false,
) {
    companion object {
        /**
         * Both default parameters read this value, so timeframe and the series clock always agree
         * when an instance is built with defaults.
         */
        val DEFAULT_TIMEFRAME: Timeframe = Timeframe.H1
    }
}
