/*
 * Computes the low/high value range used to autoscale a pane by accumulating into a two-element
 * array. start resets it to an inverted empty range, the include helpers widen it with finite
 * values only, and isEmpty shows whether anything landed. mainAutoRange and paneAutoRange each run
 * that sequence to combine bars, series plots, levels, bands and the live quote.
 */
package com.brinolix.client.core.chart.pane

import com.brinolix.client.core.chart.LiveQuote
import com.brinolix.client.core.chart.PaneModel
import com.brinolix.client.core.chart.PlotModel
import com.brinolix.client.core.chartmath.series.Bars
import com.brinolix.client.core.chartmath.series.HeikinAshi
import kotlin.math.min

/** Stateless value-range computation: fills `out[0]` (low) and `out[1]` (high), owns nothing. */
object PaneRanges {
    public fun start(out: DoubleArray) {
        // The inverted infinities let the first finite value set both ends.
        out[0] = Double.POSITIVE_INFINITY; out[1] = Double.NEGATIVE_INFINITY
    }

    /**
     * Written as a negation so a NaN bound counts as empty as well, while a single value (low
     * equal to high) does not.
     */
    public fun isEmpty(out: DoubleArray): Boolean = !(out[1] >= out[0])

    /** Widens the range to [value]; NaN and infinite values are ignored. */
    fun include(value: Double, out: DoubleArray) {
        if (value.isNaN() || value.isInfinite()) return
        if (value < out[0]) out[0] = value
        if (value > out[1]) out[1] = value
    }

    fun includeBars(
        bars: Bars, from: Int, to: Int, useClose: Boolean,
        ha: HeikinAshi?, out: DoubleArray
    ) {
        val start = from.coerceAtLeast(0)
        // The end is clamped to both the bars and, when present, the Heikin-Ashi series; with no
        // ha there is no extra limit. Example: from -3, to 50, 40 bars and ha of size 30 scan
        // indices 0..29.
        val end = min(to, min(bars.size - 1, (ha?.size?.minus(1)) ?: Int.MAX_VALUE))
        for (index in start..end) {
            // useClose takes only closes, otherwise lows and highs, from ha whenever it is given.
            if (useClose) {
                include((if (ha != null) ha.close(index) else bars.close(index)), out)
            } else if (ha != null) {
                include(ha.low(index), out); include(ha.high(index), out)
            } else {
                include(bars.low(index), out); include(bars.high(index), out)
            }
        }
    }

    fun includePlot(plot: PlotModel, from: Int, to: Int, out: DoubleArray) {
        if (!plot.visible) return
        // Slot index reads source index minus shift, so with shift 2, slot 10 uses the value at 8.
        for (index in from..to) include(plot.source.valueAt(plot.plotIndex, index - plot.shift), out)
    }

    /**
     * Main pane range: the bars, the pane's series unless [scalePriceOnly], and the live bid/ask
     * while the chart [followsLatest].
     */
    fun mainAutoRange(
        bars: Bars, from: Int, to: Int, lastSlot: Int, useClose: Boolean, ha: HeikinAshi?,
        pane: PaneModel?, scalePriceOnly: Boolean,
        quote: LiveQuote?, followsLatest: Boolean, out: DoubleArray
    ) {
        start(out)
        includeBars(bars, from, to, useClose, ha, out)
        if (!scalePriceOnly && pane != null) {
            // Series are scanned up to lastSlot rather than to.
            includeSeries(pane, from, lastSlot, out)
        }
        if (followsLatest && quote != null) {
            include(quote.bid, out)
            include(quote.ask, out)
        }
    }

    fun includeSeries(pane: PaneModel, from: Int, lastSlot: Int, out: DoubleArray) {
        for (series in pane.series) for (plot in series.plots) includePlot(plot, from, lastSlot, out)
    }

    /** Pane range: series plots, then levels and bands, which only count once the series gave a range. */
    public fun paneAutoRange(pane: PaneModel, from: Int, lastSlot: Int, out: DoubleArray) {
        start(out)
        includeSeries(pane, from, lastSlot, out)
        // Levels and bands only widen a range the series already made, so a pane whose series give
        // no finite data stays empty instead of spanning just its levels.
        if (!isEmpty(out)) {
            for (level in pane.levels) include(level.value, out)
            for (band in pane.bands) {
                include(band.from, out)
                include(band.to, out)
            }
        }
    }

    fun maxVolume(bars: Bars, from: Int, to: Int): Double {
        // Starting at 0 means an empty index range or non-positive volumes return 0.
        var max = 0.0
        for (index in from.coerceAtLeast(0)..minOf(to, bars.size - 1)) {
            val volume = bars.volume(index)
            if (volume > max) max = volume
        }
        return max
    }
}
