/*
 * Renders an instrument's chart in a Box, choosing between a centred error block with retry and
 * the chart itself, with a thin progress bar laid over the chart during refreshes. Page state
 * supplies the error, loading and series values that pick what is shown, while the inputs supply
 * the model, live data, state and callbacks handed to TxChart. Tap handling wraps those callbacks
 * in a delegating object whose overrides read the newest handlers and model through
 * rememberUpdatedState. Legend taps are turned into an indicator target string by LegendTargets
 * before reaching the handler.
 */
package com.brinolix.client.feature.trade.instrument.chart

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp

import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.TxChart
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.feature.trade.instrument.InstrumentPageState
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Chart host: fills the given area, overlays the full-chart error and the
 * inline-refresh progress, and passes [NativeChartInputs.model],
 * [NativeChartInputs.live] and [NativeChartInputs.state] straight through to
 * [TxChart].
 *
 * [drawings] is the drawing store; null disables drawing. [onChartTap]
 * (chart tap position as an [Offset]) and [onLegendTap] are forwarded into a
 * [ChartCallbacks] wrapper that only intercepts while the matching handler is
 * non-null; when both are absent the chart's own callbacks pass through
 * untouched. With an [onLegendTap] handler, indicator-legend taps route here
 * with the indicator target instead of the model's `onLegendTap`.
 */
@Composable
fun ChartHost(
    page: InstrumentPageState,
    inputs: NativeChartInputs,
    mode: ChartMode,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    drawings: DrawingController? = null,
    onChartTap: ((Offset) -> Unit)? = null,
    onLegendTap: ((String) -> Unit)? = null
) {
    // Supplies error, loading and series, which alone decide between the error block, the chart
    // and the progress bar.
    val chart = page.chart
    // The remembered wrapper reads the latest handlers and model, not the ones
    // captured when it was created.
    val latestTap by rememberUpdatedState(onChartTap)
    val latestLegend by rememberUpdatedState(onLegendTap)
    // Lets legend resolution use the current model, since the wrapper is rebuilt only when its
    // remember keys change.
    val latestModel by rememberUpdatedState(inputs.model)
    // Intercept tap callbacks only when somebody listens; otherwise pass
    // through unchanged.
    val reportsTaps = onChartTap != null || onLegendTap != null
    // Keyed on the source callbacks and on whether any handler exists, so swapping one non-null
    // handler for another keeps the same wrapper. When only onLegendTap is set, a chart tap
    // reaches latestTap as null and is dropped rather than forwarded.
    val callbacks = remember(inputs.callbacks, reportsTaps) {
        if (!reportsTaps) inputs.callbacks
        else object : ChartCallbacks by inputs.callbacks {
            // Tap coordinates pass through unchanged as an Offset.
            override fun onChartTap(x: Float, y: Float) { latestTap?.invoke(Offset(x, y)) }
            // Row-less legend tap targets the whole pane.
            override fun onLegendTap(paneId: String) {
                // Read once into a local so the null check and the call see the same handler.
                val handler = latestLegend
                // A null row asks LegendTargets for the pane-level target.
                if (handler != null) LegendTargets.indicatorOf(latestModel, paneId, null)?.let(handler)
                else inputs.callbacks.onLegendTap(paneId)
            }
            override fun onLegendRowTap(paneId: String, row: Int) {
                // Same pattern as the pane tap, but the row index selects that row's indicator.
                val handler = latestLegend
                if (handler != null) LegendTargets.indicatorOf(latestModel, paneId, row)?.let(handler)
                else inputs.callbacks.onLegendRowTap(paneId, row)
            }
        }
    }
    // Children placed without align start at the top-left corner.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Full-chart error state: shown only when there is an error and no
        // request in flight.
        if (chart.error != null && !chart.loading) {
            // Error set with loading false shows this block; once a retry sets loading, the chart
            // branch returns.
            ErrorBlock(tradeErrorText(chart.error), onRetry, Modifier.align(Alignment.Center))
        } else {
            // Receives the wrapper, or the untouched inputs.callbacks when no handler is given.
            TxChart(
                model = inputs.model,
                live = inputs.live,
                state = inputs.state,
                modifier = Modifier.fillMaxSize(),
                mode = mode,
                drawings = drawings,
                callbacks = callbacks
            )
            // Example: a first load with zero series draws the chart with no bar, while a refresh
            // over existing series shows it.
            if (chart.loading && chart.series.size > 0) {
                // Drawn after TxChart, so it sits on top of the chart's upper edge.
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().height(2.dp).align(Alignment.TopCenter),
                    color = TxTheme.colors.primary, trackColor = TxTheme.colors.surface2
                )
            }
        }
    }
}
