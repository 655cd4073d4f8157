/*
 * Applies each quote tick to a bar series and asks the view model for a throttled re-rating. The
 * pending flag and the last-rating time sit in Ref holders passed in from outside, so they persist
 * across emits.
 */
package com.brinolix.client.feature.trade.instrument.insights

import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class TechnicalTickCollector(
    private val series: BarSeries,
    private val pending: Ref.BooleanRef,
    private val viewModel: InsightsViewModel,
    private val ratedAt: Ref.LongRef,
    private val timeframe: Timeframe,
) : FlowCollector<QuoteDto> {

    override suspend fun emit(value: QuoteDto) {
        // Mark a re-rating as pending when the tick changed the bars; run it at most every 5 seconds.
        if (series.applyTick(value.bid, value.time) != null) pending.element = true
        // For example, after a rating at 10000 ms a change at 12000 stays pending, and only a
        // later tick at 15000 or after runs it.
        if (pending.element && viewModel.clock() - ratedAt.element >= InsightsViewModel.TECHNICAL_THROTTLE_MS) {
            pending.element = false
            ratedAt.element = viewModel.clock()
            viewModel.rate(timeframe, series)
        }
    }
}
