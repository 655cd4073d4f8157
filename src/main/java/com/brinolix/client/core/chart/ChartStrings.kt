/*
 * Resolves the chart's user-visible labels from Android resources in one pass at construction, so
 * most labels are plain field reads afterwards. Plural labels for hidden panes and extra legend
 * entries are prebuilt into fixed arrays, and lookups clamp the count into that range. Timeframe,
 * series-style and market-closed labels are looked up on each call instead. rememberChartStrings
 * keeps one instance for the composition and builds a new one only when resources, configuration
 * or locale change.
 */
package com.brinolix.client.core.chart

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalResources
import com.brinolix.client.core.chart.render.SeriesStyle
import com.brinolix.client.core.model.Timeframe
import java.util.Locale

/**
 * User-visible chart strings, resolved once per resources, configuration and locale.
 */
class ChartStrings(private val resources: Resources, val locale: Locale) {
    val startOfHistory: String = resources.getString(R.string.chart_start_of_history)
    val auto: String = resources.getString(R.string.chart_scale_auto)
    val marketClosed: String = resources.getString(R.string.chart_market_closed)
    val waitingForPrices: String = resources.getString(R.string.chart_waiting_for_prices)
    val tickVolume: String = resources.getString(R.string.chart_tick_volume)
    val bid: String = resources.getString(R.string.chart_bid)
    val heikinAshi: String = resources.getString(R.string.chart_heikin_ashi_short)
    val weekOf: String = resources.getString(R.string.chart_week_of)
    val stopLossShort: String = resources.getString(R.string.chart_stop_loss_short)
    val takeProfitShort: String = resources.getString(R.string.chart_take_profit_short)
    val addTakeProfit: String = resources.getString(R.string.chart_add_take_profit)
    val addStopLoss: String = resources.getString(R.string.chart_add_stop_loss)
    val legendOpen: String = resources.getString(R.string.chart_legend_open)
    val legendHigh: String = resources.getString(R.string.chart_legend_high)
    val legendLow: String = resources.getString(R.string.chart_legend_low)
    val legendClose: String = resources.getString(R.string.chart_legend_close)

    /**
     * Slot i holds the plural text for count i + 1, which is passed both as the quantity and as
     * the format argument.
     */
    private val hiddenPanes = Array(MAX_HIDDEN) { i ->
        resources.getQuantityString(R.plurals.chart_hidden_panes, i + 1, i + 1)
    }

    private val legendMore = Array(MAX_MORE) { i ->
        resources.getQuantityString(R.plurals.chart_legend_more, i + 1, i + 1)
    }

    /**
     * Counts are clamped rather than rejected: 0 or negative gives the text for 1, and 5 gives the
     * text for 3, so counts above the maximum reuse the top label.
     */
    fun hiddenPanes(count: Int): String = hiddenPanes[(count - 1).coerceIn(0, MAX_HIDDEN - 1)]

    /**
     * Same clamping as hiddenPanes, so a count of 25 returns the text built for 20.
     */
    fun legendMore(count: Int): String = legendMore[(count - 1).coerceIn(0, MAX_MORE - 1)]

    /**
     * The when is an exhaustive expression over the enum, so adding a Timeframe constant fails
     * compilation until it gets a branch here and in timeframeLong.
     */
    fun timeframeShort(timeframe: Timeframe): String = resources.getString(
        when (timeframe) {
            Timeframe.M1 -> R.string.chart_tf_m1
            Timeframe.M5 -> R.string.chart_tf_m5
            Timeframe.M15 -> R.string.chart_tf_m15
            Timeframe.M30 -> R.string.chart_tf_m30
            Timeframe.H1 -> R.string.chart_tf_h1
            Timeframe.H4 -> R.string.chart_tf_h4
            Timeframe.D1 -> R.string.chart_tf_d1
            Timeframe.W1 -> R.string.chart_tf_w1
            Timeframe.MN1 -> R.string.chart_tf_mn1
        },
    )

    fun timeframeLong(timeframe: Timeframe): String = resources.getString(
        when (timeframe) {
            Timeframe.M1 -> R.string.chart_tf_long_m1
            Timeframe.M5 -> R.string.chart_tf_long_m5
            Timeframe.M15 -> R.string.chart_tf_long_m15
            Timeframe.M30 -> R.string.chart_tf_long_m30
            Timeframe.H1 -> R.string.chart_tf_long_h1
            Timeframe.H4 -> R.string.chart_tf_long_h4
            Timeframe.D1 -> R.string.chart_tf_long_d1
            Timeframe.W1 -> R.string.chart_tf_long_w1
            Timeframe.MN1 -> R.string.chart_tf_long_mn1
        },
    )

    /**
     * Exhaustive over SeriesStyle, so every style needs its own string resource.
     */
    fun styleName(style: SeriesStyle): String = resources.getString(
        when (style) {
            SeriesStyle.CANDLES -> R.string.chart_style_candles
            SeriesStyle.HOLLOW_CANDLES -> R.string.chart_style_hollow_candles
            SeriesStyle.HEIKIN_ASHI -> R.string.chart_style_heikin_ashi
            SeriesStyle.BARS -> R.string.chart_style_bars
            SeriesStyle.HIGH_LOW -> R.string.chart_style_high_low
            SeriesStyle.COLUMNS -> R.string.chart_style_columns
            SeriesStyle.LINE -> R.string.chart_style_line
            SeriesStyle.LINE_MARKERS -> R.string.chart_style_line_markers
            SeriesStyle.STEP_LINE -> R.string.chart_style_step_line
            SeriesStyle.AREA -> R.string.chart_style_area
            SeriesStyle.HLC_AREA -> R.string.chart_style_hlc_area
            SeriesStyle.BASELINE -> R.string.chart_style_baseline
        },
    )

    /** The standard label, or an "opens in …" variant when the next open is known. */
    fun marketClosed(opensInMs: Long?): String {
        // Null or non-positive values mean the next open is unknown or already due, so the plain
        // label is returned.
        if (opensInMs == null || opensInMs <= 0L) return marketClosed

        // Rounds up to whole minutes, so any positive value shows at least one minute: 61,000 ms
        // gives (61,000 + 59,999) / 60,000 = 2.
        val minutes = (opensInMs + 59_999) / 60_000
        val duration = when {
            // Days and hours only, with leftover minutes dropped: 1,500 minutes gives 1 day and 60
            // / 60 = 1 hour.
            minutes >= 24 * 60 -> resources.getString(
                R.string.chart_duration_days_hours,
                (minutes / (24 * 60)).toInt(),
                ((minutes % (24 * 60)) / 60).toInt(),
            )
            // For example, 125 minutes gives 2 hours and 5 minutes.
            minutes >= 60 -> resources.getString(
                R.string.chart_duration_hours_minutes,
                (minutes / 60).toInt(),
                (minutes % 60).toInt(),
            )
            else -> resources.getString(R.string.chart_duration_minutes, minutes.toInt())
        }
        // The chosen duration text fills the single argument of the "opens in" template.
        return resources.getString(R.string.chart_market_closed_opens_in, duration)
    }

    /**
     * Formats any other resource id with the given arguments, using the same resources as the
     * cached labels.
     */
    fun string(id: Int, vararg args: Any): String = resources.getString(id, *args)

    /**
     * These sizes fix how many plural variants are prebuilt and where counts are clamped.
     */
    private companion object {
        const val MAX_HIDDEN = 3
        const val MAX_MORE = 20
    }
}

@Composable
fun rememberChartStrings(): ChartStrings {
    val resources = LocalResources.current
    val configuration = LocalConfiguration.current
    // Uses the first configured locale and falls back to the JVM default when that lookup yields
    // null.
    val locale = configuration.locales[0] ?: Locale.getDefault()
    // Keying on all three rebuilds the cached strings after a language or configuration change;
    // otherwise the same instance is reused across recompositions.
    return remember(resources, configuration, locale) { ChartStrings(resources, locale) }
}
