/*
 * Supplies the localized strings the chart's drawing tools show: tool names, placing hints, tool
 * chips, crosshair time labels and two-line measurement labels. Static strings are read from
 * resources once, at construction. Chip texts and time labels are built on demand and cached in
 * instance state. Measurement labels combine ChartPriceFormat output with plural resources and a
 * days, hours and minutes split from MeasureMath.
 */
package com.brinolix.client.core.chart.drawing

import android.content.res.Resources

import com.brinolix.client.core.chart.R
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.MeasureMath
import com.brinolix.client.core.chartmath.drawing.Measurement
import com.brinolix.client.core.chartmath.format.ChartPriceFormat
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.chartmath.time.ChartZone
import com.brinolix.client.core.chartmath.time.TimeLabelFormats

import java.util.HashMap
import java.util.Locale

import kotlin.collections.fill
import kotlin.math.abs
import kotlin.ranges.coerceAtMost

/**
 * The chart's drawing strings, resolved from [resources] once, plus the caches for tool
 * chips and time labels and the measurement texts.
 */
class DrawingTexts(private val resources: Resources, val locale: Locale) {

    /** Tool names in [DrawingTool] order. */
    private val names = Array(DrawingTool.entries.size) { index ->
        resources.getString(DrawingTool.entries[index].nameRes)
    }

    // Placing hints
    val placingOne: String = resources.getString(R.string.chart_drawing_placing_one)
    val placingTwo: String = resources.getString(R.string.chart_drawing_placing_two)
    val placingSecond: String = resources.getString(R.string.chart_drawing_placing_second)
    val placingChannel: String = resources.getString(R.string.chart_drawing_placing_channel)
    val placingChannelWidth: String =
        resources.getString(R.string.chart_drawing_placing_channel_width)
    val placingExtension: String = resources.getString(R.string.chart_drawing_placing_extension)
    val placingExtensionThird: String =
        resources.getString(R.string.chart_drawing_placing_extension_third)
    val placingMeasure: String = resources.getString(R.string.chart_drawing_placing_measure)

    /** The separator between a tool name and its hint: " · ". */
    private val separator = " \u00b7 "

    /** Cached "name · hint" strings, keyed by tool and hint. */
    private val chips = HashMap<Long, String>()

    /**
     * The week-of resource string is passed to the time formatter that builds the crosshair
     * labels.
     */
    private val formats = TimeLabelFormats(locale, resources.getString(R.string.chart_week_of))

    /**
     * Ring cache of time labels; see [timeLabel].
     */
    private val cacheTimes = LongArray(CACHE)
    /**
     * cacheTimes and cacheLabels are parallel slots, and a slot counts only while its label is
     * non-null; cacheNext is the next slot to write, and the clock and zone record what the
     * entries were built for.
     */
    private val cacheLabels = arrayOfNulls<String>(CACHE)
    private var cacheClock: CandleClock? = null
    private var cacheZone: ChartZone? = null
    private var cacheNext = 0

    /**
     * Indexing by ordinal depends on names being filled in DrawingTool.entries order.
     */
    fun name(tool: DrawingTool): String = names[tool.ordinal]

    fun name(type: DrawingType): String = name(DrawingTool.of(type))

    /**
     * The "name · hint" text for [tool], cached per tool and hint.
     */
    fun chip(tool: DrawingTool, hint: String): String {
        // The key puts the tool ordinal in the high 32 bits and the hint's hash in the low 32; the
        // mask stops a negative hash from sign-extending over the ordinal, so ordinal 2 with hash
        // -1 gives 0x2FFFFFFFF.
        val keyNum = tool.ordinal.toLong() shl 32 or (hint.hashCode().toLong() and 0xFFFFFFFFL)
        return chips.getOrPut(keyNum) { "${name(tool)}$separator$hint" }
    }

    /**
     * The crosshair-style label for [timeMs], kept in a ring cache of [CACHE] entries that is
     * cleared whenever the clock or zone changes.
     */
    fun timeLabel(timeMs: Long, clock: CandleClock, zone: ChartZone): String {
        // The clock is compared by identity and the zone by equality; a change nulls every label,
        // which invalidates all slots without resetting cacheNext.
        if (clock !== cacheClock || zone != cacheZone) {
            cacheClock = clock
            cacheZone = zone
            cacheLabels.fill(null)
        }
        // Lookup is a linear scan of all 32 slots.
        for (i in 0 until CACHE) {
            if (cacheLabels[i] != null && cacheTimes[i] == timeMs) return cacheLabels[i]!!
        }
        // The label is formatted for the start of the candle period containing timeMs but cached
        // under the raw timeMs, so two times in one period take separate slots holding the same
        // text.
        val label = formats.crosshairLabel(clock.periodStart(timeMs), clock, zone)
        cacheTimes[cacheNext] = timeMs
        cacheLabels[cacheNext] = label
        // The write index wraps, so the 33rd new label overwrites slot 0, the oldest entry.
        cacheNext = (cacheNext + 1) % CACHE
        return label
    }

    /**
     * One measurement as two lines: the signed price delta, percent and, unless [digits] is
     * negative, points; then the bar count and duration.
     */
    fun measureLabel(m: Measurement, digits: Int): MeasureLabel {
        val delta = ChartPriceFormat.formatSigned(m.deltaPrice, digits)
        // A NaN percent shows a fixed placeholder; otherwise it is signed, has two decimals and
        // ends with a percent sign.
        val percent = if (m.percent.isNaN()) {
            "\u2013"
        } else {
            "${ChartPriceFormat.formatSigned(m.percent, 2)}%"
        }
        // A negative digits value selects the resource without points.
        val first = if (digits < 0) {
            resources.getString(R.string.chart_drawing_measure_first_no_pips, delta, percent)
        } else {
            // Only positive counts get an explicit plus, because a negative Long already prints
            // its own minus and zero takes no sign.
            val sign = if (m.points > 0) "+" else ""
            val pips = resources.getQuantityString(
                R.plurals.chart_drawing_measure_points,
                abs(m.points).coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
                sign + m.points,
            )
            resources.getString(R.string.chart_drawing_measure_first, delta, percent, pips)
        }

        // The absolute bar count chooses the plural form, while the signed count is the number
        // shown.
        val bars = resources.getQuantityString(
            R.plurals.chart_drawing_measure_bars, abs(m.bars), m.bars,
        )
        val second = resources.getString(
            R.string.chart_drawing_measure_second, bars, duration(m.durationMs),
        )
        return MeasureLabel(first, second, m.up)
    }

    private fun duration(ms: Long): String {
        val parts = IntArray(3)
        // parts[0], parts[1] and parts[2] supply the day, hour and minute arguments below.
        MeasureMath.split(ms, parts)
        // The sign comes from ms itself and is put in front of the chosen text.
        val sign = if (ms < 0) "-" else ""
        // The largest nonzero unit picks the format: any days show days and hours, else any hours
        // show hours and minutes, else minutes alone, even when that count is zero.
        val body = when {
            parts[0] > 0 -> resources.getString(
                R.string.chart_drawing_span_days_hours, parts[0], parts[1],
            )
            parts[1] > 0 -> resources.getString(
                R.string.chart_drawing_span_hours_minutes, parts[1], parts[2],
            )
            else -> resources.getString(R.string.chart_drawing_span_minutes, parts[2])
        }
        return sign + body
    }

    private companion object {
        /** Size of the time-label cache; see [timeLabel]. */
        const val CACHE = 32
    }
}
