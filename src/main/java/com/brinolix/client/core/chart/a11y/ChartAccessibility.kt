/*
 * Turns a chart's model, live quote and viewport state into one spoken sentence. describe takes
 * the current price from the live bid or, without a quote, the last bar's close, and compares it
 * with the previous close to pick an up, down or unchanged phrase. It then fills the summary
 * template from ChartStrings. When there are bars and the plot has width, it adds the dates and
 * the high and low of the bars on screen.
 */
package com.brinolix.client.core.chart.a11y

import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.chart.ChartStrings
import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chart.render.SeriesStyle
import com.brinolix.client.core.chartmath.format.ChartPriceFormat
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.viewport.ViewportMath

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Builds the spoken description of a chart, for use as its content description.
 */
object ChartAccessibility {

    /**
     * Intraday timeframes use day, month and clock time; the daily pattern below swaps the time
     * for the year.
     */
    private val INTRADAY: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM HH:mm")
    private val DAILY: DateTimeFormatter = DateTimeFormatter.ofPattern("d MMM yyyy")

    /**
     * One sentence describing the symbol, where the price is, how it has moved, and what the currently
     * visible window spans.
     *
     * The change is measured against the previous close. All text comes from [strings].
     */
    fun describe(model: ChartModel, live: ChartLive, state: ChartState, strings: ChartStrings): String {
        val bars = model.bars
        val digits = model.digits
        // With neither a quote nor any bar the price is NaN, which is spoken as a dash and always
        // counts as unchanged.
        val bid = live.quote?.bid ?: if (bars.size > 0) bars.close(bars.size - 1) else Double.NaN
        val threshold = model.previousClose
        var change: String
        if (threshold != null && threshold != 0.0 && !bid.isNaN()) {
            // Example: bid 1.1050 against a previous close of 1.1000 gives about 0.4545, which is
            // formatted to two decimals with a percent sign and takes the up phrase.
            val percent = (bid - threshold) / threshold * 100.0
            val magnitude = "${ChartPriceFormat.format(Math.abs(percent), 2)} %"
            change = if (percent > 0) strings.string(R.string.chart_a11y_up, magnitude)
            else if (percent < 0) strings.string(R.string.chart_a11y_down, magnitude)
            else strings.string(R.string.chart_a11y_unchanged)
        } else {
            // A missing or zero previous close skips the division entirely, so it cannot divide by
            // zero.
            change = strings.string(R.string.chart_a11y_unchanged)
        }
        val price = if (bid.isNaN()) "–" else ChartPriceFormat.format(bid, digits)
        val summary = strings.string(
            R.string.chart_a11y_summary,
            model.symbol,
            strings.timeframeLong(model.timeframe),
            strings.styleName(SeriesStyle.of(model.style)),
            price,
            change,
        )
        val len = bars.size
        val plotWidth = state.plotWidthPx
        // Before layout gives the plot a width, or with no bars, only the summary is returned.
        if (len == 0 || plotWidth <= 0f) return summary
        // Range of the bars currently on screen.
        val first = ViewportMath.firstVisible(len, state.spacingState.floatValue, state.offsetState.floatValue, plotWidth)
        val last = ViewportMath.lastVisible(len, state.offsetState.floatValue)
        // An empty visible range ends at the summary too, so the loop below always sees at least
        // one bar.
        if (first > last) return summary
        // Starting at the infinities makes the first visible bar set both extremes.
        var high = Double.NEGATIVE_INFINITY
        var low = Double.POSITIVE_INFINITY
        for (i in first..last) {
            if (bars.high(i) > high) high = bars.high(i)
            if (bars.low(i) < low) low = bars.low(i)
        }
        val dated = CandleClock(model.timeframe).isIntraday
        // Bar times are epoch milliseconds and are shown in the device's default zone.
        val formatter = (if (dated) INTRADAY else DAILY).withLocale(strings.locale).withZone(ZoneId.systemDefault())
        return summary + " " + strings.string(
            R.string.chart_a11y_visible,
            formatter.format(Instant.ofEpochMilli(bars.time(first))),
            formatter.format(Instant.ofEpochMilli(bars.time(last))),
            ChartPriceFormat.format(high, digits),
            ChartPriceFormat.format(low, digits),
        )
    }
}
