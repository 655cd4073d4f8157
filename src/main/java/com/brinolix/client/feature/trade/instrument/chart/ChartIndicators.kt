/*
 * Keeps indicator outputs in step with two inputs, the layout's indicator configs and the base bar
 * series. Both entry points pass the engine's recompute request to schedule, which snapshots the
 * bars, cancels any running job and computes off the caller's dispatcher. Results are applied back
 * in scope. Only the latest job is tracked, and publish copies the engine revision into live.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorEngine
import com.brinolix.client.core.chartmath.indicators.RecomputeRequest
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.SeriesChange
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.data.ChartLayoutData

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Owns the chart's [IndicatorEngine] and drives it: a bar change is computed on
 * [computeDispatcher], then the outputs are applied and [ChartLive.indicatorRevision] ticks
 * when they land. A newer change cancels an in-flight compute.
 */
class ChartIndicators(
    private val scope: CoroutineScope,
    private val live: ChartLive,
    private val computeDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
    val engine = IndicatorEngine()
    private var configs: List<IndicatorConfig> = emptyList()
    private var series: BarSeries? = null
    private var job: Job? = null

    /**
     * True only while the most recently launched job is still running.
     */
    val computing: Boolean get() = job?.isActive == true

    /** Sync the configured indicators from the layout. */
    fun setLayout(layout: ChartLayoutData) {
        // List equality is structural, so a re-emitted layout with the same indicators never
        // reaches the engine.
        if (layout.indicators == configs) return
        configs = layout.indicators
        schedule(engine.setConfigs(configs))
        // Publishes any revision change the engine made synchronously; otherwise it is a no-op.
        publish()
    }

    /** A bar change from the base series. [change] is forced to a reset when the series instance changes. */
    fun onSeriesChange(series: BarSeries, change: SeriesChange) {
        // Identity check: a new BarSeries instance, and the very first call when series is null,
        // always becomes Reset, because an incremental change only describes the instance it came
        // from.
        val effective = if (series !== this.series) SeriesChange.Reset else change
        // Must be stored before schedule, which reads series as the compute target.
        this.series = series
        schedule(engine.onSeriesChange(series, effective))
        publish()
    }

    /** Resolves the pane rows for the current panel layout. */
    fun panes(layout: ChartLayoutData, timeframe: Timeframe, labels: IndicatorLabels): List<PaneModel> =
        IndicatorPaneMapper.panes(layout, engine::output, timeframe, labels)

    private fun schedule(request: RecomputeRequest?) {
        if (request == null) return
        // With no series yet, config requests run no compute; the first onSeriesChange later
        // arrives as a Reset.
        val target = series ?: return
        job?.cancel()
        // Taken before launching so the compute works on fixed bars while the live series keeps
        // changing.
        val bars = target.snapshot()
        job = scope.launch {
            // withContext throws if the job was cancelled meanwhile, so a superseded compute never
            // reaches apply.
            val computed = withContext(computeDispatcher) { engine.compute(request, bars) }
            // Ticks live only when apply reports that the outputs changed.
            if (engine.apply(computed, target)) publish()
        }
    }

    /** Nudge the single tick only when outputs actually changed, so re-emits stay cheap. */
    private fun publish() {
        if (live.indicatorRevision != engine.revision) live.indicatorRevision = engine.revision
    }
}
