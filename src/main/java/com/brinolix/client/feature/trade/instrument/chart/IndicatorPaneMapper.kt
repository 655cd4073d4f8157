/*
 * Builds the chart's pane list from a layout's indicator configs, the computed buffers looked up
 * by config id, the current timeframe and legend labels. panes walks the configs in layout order
 * and calls seriesOf to turn each config into a series. A series either joins the main pane's
 * overlays or becomes its own pane, which for RSI also gets a shaded band from bandsOf. The object
 * holds no state, so calls can run in any order.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.chart.FillModel
import com.brinolix.client.core.chart.LevelBand
import com.brinolix.client.core.chart.LevelLine
import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chart.PlotModel
import com.brinolix.client.core.chart.SeriesModel
import com.brinolix.client.core.chartmath.indicators.IndicatorBuffers
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.indicators.IndicatorRegistry
import com.brinolix.client.core.chartmath.indicators.IndicatorSpec
import com.brinolix.client.core.chartmath.indicators.Placement
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.data.ChartLayoutData

/**
 * Assembles the visible indicators of a [ChartLayoutData] into [PaneModel]s: overlays are
 * collected into the main pane, every other indicator gets its own pane bound to its own
 * [IndicatorBuffers]. [labels] supplies the legend texts.
 */
internal object IndicatorPaneMapper {
    /** Opacity of the shaded band between the RSI levels. */
    private const val RSI_BAND_ALPHA = 0.06f

    /**
     * The main pane always comes first, even when there are no overlays. Oscillator panes follow
     * in layout order. A config is skipped when it is hidden, its type has no registered spec, or
     * its buffers are missing.
     */
    fun panes(
        layout: ChartLayoutData,
        outputs: (String) -> IndicatorBuffers?,
        timeframe: Timeframe,
        labels: IndicatorLabels,
    ): List<PaneModel> {
        val overlays = mutableListOf<SeriesModel>()
        val oscillators = mutableListOf<PaneModel>()
        for (cfg in layout.indicators) {
            if (!cfg.visible) continue
            val spec = IndicatorRegistry.spec(cfg.type) ?: continue
            val data = outputs(cfg.id) ?: continue
            val series = seriesOf(
                config = cfg,
                spec = spec,
                buffers = data,
                timeframe = timeframe,
                labels = labels,
            )
            when (spec.placement) {
                Placement.OVERLAY -> overlays += series
                else -> {
                    // A non-overlay indicator without a pane id is dropped and never reaches any
                    // pane.
                    val paneId = cfg.paneId ?: continue
                    val levels = cfg.style.levels
                    oscillators += PaneModel(
                        id = paneId,
                        weight = layout.paneWeights[paneId] ?: 0.3f,
                        series = listOf(series),
                        fixedRange = spec.fixedRange,
                        levels = levels.map { LevelLine(it) },
                        bands = bandsOf(spec, series, levels),
                    )
                }
            }
        }
        val main = PaneModel(
            id = "main",
            weight = layout.paneWeights["main"] ?: 1f,
            series = overlays,
            fixedRange = null,
            levels = emptyList(),
        )
        return listOf(main) + oscillators
    }

    /** Volume pane weight, 0.22 when the layout has none. */
    fun volumeWeight(layout: ChartLayoutData): Float = layout.paneWeights["volume"] ?: 0.22f

    /**
     * Shown plots read from the given buffers by position, and the legend comes from the labels.
     */
    fun seriesOf(
        config: IndicatorConfig,
        spec: IndicatorSpec,
        buffers: IndicatorBuffers,
        timeframe: Timeframe,
        labels: IndicatorLabels,
    ): SeriesModel {
        // VWAP is only defined intraday; on longer timeframes it shows no plots, only a
        // notice in its legend.
        if (spec.type == "VWAP" && !isIntraday(timeframe)) {
            return SeriesModel(config.id, labels.vwapIntradayOnly, emptyList(), emptyList())
        }
        // Each plot's buffer index is its position in the spec's plot list, so the buffers must be
        // laid out in that same order. Colour, width and visibility fall back to the spec one
        // field at a time when the style has no override.
        val plots = spec.plots.mapIndexed { order, pspec ->
            val override = config.style.plots[pspec.key]
            val plot = PlotModel(
                key = pspec.key,
                source = buffers,
                plotIndex = order,
                shift = pspec.shift,
                kind = pspec.kind,
                histogramColors = pspec.histogramColors,
                color = override?.color ?: pspec.color,
                widthDp = override?.widthDp ?: pspec.widthDp,
                dash = pspec.dash,
                visible = override?.visible ?: true,
            )
            plot
        }
        // A fill is dropped when either bounding plot is missing or hidden, so no shading is left
        // without its edges.
        val fills = spec.fills.mapNotNull { fspec ->
            val upper = plots.firstOrNull { it.key == fspec.upper } ?: return@mapNotNull null
            val lower = plots.firstOrNull { it.key == fspec.lower } ?: return@mapNotNull null
            if (!upper.visible || !lower.visible) return@mapNotNull null
            // A fill that uses the upper line's default colour follows the upper line's
            // (possibly user-chosen) colour; any other fill colour is kept as is.
            val upperDefault = spec.plots.first { it.key == fspec.upper }.color
            // A fill with no colour stays null. For example, if the upper line's spec colour is
            // red and the fill is also red, then after the user recolours the line blue, the fill
            // becomes blue.
            val color = fspec.color?.let {
                if (fspec.color == upperDefault) upper.color else fspec.color
            }
            FillModel(
                upperKey = fspec.upper,
                lowerKey = fspec.lower,
                color = color,
                alpha = fspec.alpha,
                upDown = fspec.upDown,
            )
        }
        return SeriesModel(config.id, labels.legend(config), plots, fills)
    }

    private fun bandsOf(
        spec: IndicatorSpec,
        series: SeriesModel,
        levels: List<Double>,
    ): List<LevelBand> {
        // Any other indicator, or fewer than two levels, gives no band.
        if (spec.type != "RSI" || levels.size < 2) return emptyList()
        // Band colour follows the RSI line (so a user recolour moves it too).
        val line = series.plots.firstOrNull()?.color ?: spec.plots.first().color
        return listOf(
            LevelBand(
                from = levels.min(),
                to = levels.max(),
                color = line,
                alpha = RSI_BAND_ALPHA,
            ),
        )
    }

    /** Daily, weekly and monthly bars are not intraday; every other timeframe is. */
    private fun isIntraday(timeframe: Timeframe): Boolean = when (timeframe) {
        // VWAP is hidden on these timeframes by seriesOf.
        Timeframe.D1, Timeframe.W1, Timeframe.MN1 -> false
        else -> true
    }
}
