/*
 * Debounces visible-bar range reports and converts bar indices to times for the host callback.
 */
package com.brinolix.client.core.chart

import androidx.compose.runtime.State

import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.TimeIndex

import kotlinx.coroutines.delay

/**
 * Границы видимых баров [first;last], упакованные в [packed] (старшие 32 бита — first,
 * младшие — last), после 500 мс покоя уходят в onVisibleRangeChanged как время первого бара
 * и время слота за последним. Отрицательное [packed] и индексы вне серии пропускаются.
 */
internal suspend fun reportVisibleRange(
    packed: Long,
    model: ChartModel,
    callbacksState: State<ChartCallbacks>,
) {
    if (packed >= 0L) {
        delay(500)
        val bars = model.bars
        // The arithmetic shift takes the high word: first 10 and last 20 are packed as 10 shl 32
        // or 20.
        val firstI = (packed shr 32).toInt()
        // toInt keeps only the low 32 bits, which hold the last index.
        val lastI = packed.toInt()
        // Skips empty series, inverted ranges and a last index past the end.
        if (bars.size != 0 && firstI <= lastI && lastI < bars.size) {
            val clock = CandleClock(model.timeframe)
            callbacksState.value.onVisibleRangeChanged(
                bars.time(firstI),
                TimeIndex.timeAt(bars, clock, lastI + 1.0),
            )
        }
    }
}
