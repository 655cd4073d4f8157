/*
 * Lays out and draws the time axis band, its vertical gridlines, the session breaks and the
 * crosshair's date tag. ensureFormats swaps in a new formats/labeler pair only when its inputs
 * change. Each frame, layout has the labeler place the labels and returns the count. drawGrid and
 * drawLabels then read only that many entries of labeler.placedX and placedIndex, so layout must
 * run first against the same labeler. Two caches avoid repeated work: the sample label width and
 * the crosshair tag text; setting crosshairIndex to Int.MIN_VALUE forces the tag text to be
 * rebuilt.
 */
package com.brinolix.client.core.chart.axis

import android.graphics.Canvas
import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chartmath.time.TimeAxisLabeler
import com.brinolix.client.core.chartmath.time.TimeLabelFormats
import com.brinolix.client.core.chartmath.time.TimeWeight
import com.brinolix.client.core.model.Timeframe
import java.util.Locale

/**
 * The time axis: a single band at the foot of the chart, below every pane.
 *
 * It places the labels once ([layout]) and draws from that placement the vertical gridlines
 * ([drawGrid]) and the labels ([drawLabels]); it also draws the session breaks and the crosshair tag.
 */
class TimeAxisRenderer {

    /**
     * Replaced only together with labeler in ensureFormats, so the labeler is always built from
     * the current formats.
     */
    var formats: TimeLabelFormats = TimeLabelFormats()
        private set
    var labeler: TimeAxisLabeler = TimeAxisLabeler(formats)
        private set
    /**
     * Null until the first ensureFormats call, so that call always rebuilds, because the locale it
     * receives is non-null.
     */
    private var formatsLocale: Locale? = null
    private var formatsWeekOf: String? = null

    /**
     * The width of the sample label, remeasured only when the paints, the intraday flag or the
     * formats change.
     */
    private var sampleKey: Any? = null
    /**
     * Staleness is checked by identity on the paints and formats objects, so a new but equal
     * paints object still triggers a remeasure.
     */
    private var sampleIntraday = false
    private var sampleFormats: TimeLabelFormats? = null
    private var sampleWidthPx = 0f

    /** The crosshair tag's text, kept until the bar, the bars, the timeframe or the zone changes. */
    private var crosshairIndex = Int.MIN_VALUE
    private var crosshairKey: Any? = null
    private var crosshairZone: Any? = null
    /**
     * Read and written only by the crosshair tag cache, not by ensureFormats.
     */
    private var formatsTimeframe: Timeframe? = null
    private var crosshairText = ""

    /**
     * Rebuilds the formats and the labeler, only when the locale, the week-of text or the
     * date-time mode really changes.
     */
    fun ensureFormats(locale: Locale, weekOf: String, dateTime: Boolean = false) {
        if (locale == formatsLocale && weekOf == formatsWeekOf && dateTime == formatsDateTime) return
        formatsLocale = locale
        formatsWeekOf = weekOf
        formatsDateTime = dateTime
        // The bar under the crosshair may be unchanged, so without this reset the tag would keep
        // text built with the old formats.
        crosshairIndex = Int.MIN_VALUE // the tag will be rebuilt with the new formats
        formats = TimeLabelFormats(locale, weekOf, dateTime)
        labeler = TimeAxisLabeler(formats)
    }

    /** Whether the formats were last built in date-time mode. */
    private var formatsDateTime = false

    /** Decides the placement of the labels and returns how many were placed. */
    fun layout(frame: ChartFrame): Int {
        // Returning 0 makes drawGrid and drawLabels loop over nothing, even though the labeler
        // still holds the previous placement.
        if (frame.size == 0 || frame.last < frame.first) return 0

        val minGap = frame.dp(MIN_LABEL_DISTANCE_DP)
        // In date-time mode the labels must also stand at least a sample label's width, plus a
        // gap, apart.
        val dateGap = if (formats.dateTime) {
            // For example, if the sample label measures 150 px and the gap converts to 40 px,
            // labels must stand at least max(minGap, 190 px) apart.
            maxOf(minGap, sampleWidth(frame) + frame.dp(DATE_TIME_GAP_DP))
        } else {
            minGap
        }
        // The labeler fills placedX and placedIndex and returns how many entries are valid.
        return labeler.place(frame.first, frame.last, frame.x0, frame.spacing, dateGap)
    }

    /** The width of the sample label, measured once and kept until its inputs change. */
    private fun sampleWidth(frame: ChartFrame): Float {
        val intraday = frame.clock.isIntraday
        val key = frame.paints
        if (sampleKey !== key || sampleIntraday != intraday || sampleFormats !== formats) {
            sampleKey = key
            sampleIntraday = intraday
            sampleFormats = formats
            // Always measured with the regular number paint. This matches date-time mode, where
            // drawLabels never uses the strong paint.
            sampleWidthPx = key.number.measureText(formats.sampleLabel(intraday))
        }
        return sampleWidthPx
    }

    /** The vertical gridlines at the placed labels, from the top down to the time axis. */
    fun drawGrid(canvas: Canvas, frame: ChartFrame, placed: Int) {
        val grid = frame.paints.grid
        for (k in 0 until placed) {
            val x = labeler.placedX[k]
            if (x < 0f || x > frame.plotRight) continue
            // Spans from the top of the chart to the top of the band, so each line crosses every
            // pane.
            canvas.drawLine(x, 0f, x, frame.timeAxisTop, grid)
        }
    }

    /**
     * A dashed line at the cut between two market sessions, on the intraday charts, to make the
     * discontinuity visible.
     */
    fun drawSessionBreaks(canvas: Canvas, frame: ChartFrame) {
        if (!frame.model.display.sessionBreaks || !showsSessions(frame.model.timeframe)) return
        val line = frame.paints.dashed
        // The dashed paint is shared, so its colour, width and dash are set here on every call,
        // and the dash is cleared again at the end.
        line.color = frame.theme.stroke1
        line.strokeWidth = frame.dp(1f)
        line.pathEffect = frame.paints.sessionDash
        // The break is drawn halfway between bar k-1 and bar k, not through bar k itself.
        val half = frame.spacing / 2f
        // Starts at 1 or later so that every tested bar has a previous bar to break from.
        var k = frame.first.coerceAtLeast(1)
        while (k <= frame.last) {
            if (labeler.isSessionStart(k)) {
                val x = frame.xOf(k) - half
                canvas.drawLine(x, 0f, x, frame.timeAxisTop, line)
            }
            k++
        }
        line.pathEffect = null
    }

    /**
     * The labels, kept inside the band and skipped when one would come closer than
     * [MIN_TEXT_GAP_DP] to the previous one.
     */
    fun drawLabels(canvas: Canvas, frame: ChartFrame, placed: Int) {
        val paints = frame.paints
        // The baseline is the vertical middle of the band, shifted by the paint's centre offset.
        val centerY = frame.timeAxisTop + (frame.height - frame.timeAxisTop) / 2f +
                paints.numberCenterOffset
        val edge = frame.dp(EDGE_DP)
        val minGap = frame.dp(MIN_TEXT_GAP_DP)
        var lastRight = Float.NEGATIVE_INFINITY
        // In date-time mode every label takes the strong colour on the regular typeface. Otherwise
        // only the strong rungs are marked, in both typeface and colour.
        val calendar = formats.dateTime
        for (k in 0 until placed) {
            val x = labeler.placedX[k]
            if (x < 0f || x > frame.plotRight) continue
            val rung = labeler.placedIndex[k]
            val strong = !calendar && TimeWeight.isStrong(labeler.weight(rung))
            val paint = if (strong) paints.numberStrong else paints.number
            // Outside date-time mode, weak rungs get axisText and strong rungs get axisTextStrong.
            // In date-time mode, every label gets axisTextStrong on the regular paint.
            paint.color = if (!strong && !calendar) frame.theme.axisText else frame.theme.axisTextStrong

            val text = labeler.label(rung)
            val textWidth = paint.measureText(text)
            // coerceAtLeast keeps the upper bound no lower than the lower one, so coerceIn cannot
            // throw. With plotRight 100, a text width of 120 and edge 4, the bound becomes 4 and
            // the label starts at 4.
            val left = (x - textWidth / 2f).coerceIn(edge, (frame.plotRight - textWidth - edge).coerceAtLeast(edge))
            // Labels placed apart on the bar grid can still touch once formatted: the later one
            // is then skipped.
            if (left < lastRight + minGap) continue

            canvas.drawText(text, left, centerY, paint)
            // Only drawn labels advance lastRight, so a skipped label does not push later ones
            // away.
            lastRight = left + textWidth
        }
    }

    /** The date/time of the target, under the crosshair. */
    fun drawCrosshairTag(canvas: Canvas, frame: ChartFrame) {
        val crosshair = frame.crosshair ?: return
        val key = frame.model.bars
        // The bars list and the zone are compared by identity and the timeframe by equality. A
        // change to any of them, or to the bar index, rebuilds the text.
        if (crosshair.barIndex != crosshairIndex || crosshairKey !== key ||
            frame.model.timeframe != formatsTimeframe || frame.zone !== crosshairZone
        ) {
            crosshairIndex = crosshair.barIndex
            crosshairKey = key
            formatsTimeframe = frame.model.timeframe
            crosshairZone = frame.zone
            crosshairText = formats.crosshairLabel(
                frame.timeAtPosition(crosshair.barIndex.toDouble()), frame.clock, frame.zone
            )
        }

        val paints = frame.paints
        val paint = paints.number
        val padding = frame.dp(PADDING_DP)
        // Padding is added on both sides of the text.
        val width = paint.measureText(crosshairText) + 2 * padding
        // Centred on the crosshair bar, then clamped into 0..plotRight. When the tag is wider than
        // the plot, it starts at 0.
        val x = (frame.xOf(crosshair.barIndex) - width / 2f)
            .coerceIn(0f, (frame.plotRight - width).coerceAtLeast(0f))
        // The box is inset 2 dp from the top and bottom of the band.
        val top = frame.timeAxisTop + frame.dp(2f)
        val bottom = frame.height - frame.dp(2f)

        paints.fill.color = frame.theme.crosshairLabelBg
        // Reuses the shared rect instead of allocating one per draw.
        val box = paints.rect.also { it.set(x, top, x + width, bottom) }
        val radius = frame.dp(RADIUS_DP)
        canvas.drawRoundRect(box, radius, radius, paints.fill)

        paint.color = frame.theme.crosshairLabelText
        canvas.drawText(crosshairText, x + padding, (top + bottom) / 2f + paints.numberCenterOffset, paint)
    }

    /** Forces the crosshair tag's text to be rebuilt on the next draw. */
    fun invalidate() {
        crosshairIndex = Int.MIN_VALUE
    }

    /** Session breaks are shown on the intraday timeframes up to one hour. */
    private fun showsSessions(timeframe: Timeframe): Boolean = when (timeframe) {
        // Only these five timeframes return true; every other value yields false.
        Timeframe.M1, Timeframe.M5, Timeframe.M15, Timeframe.M30, Timeframe.H1 -> true
        else -> false
    }

    companion object {
        /** The height of the band, in dp. */
        const val HEIGHT_DP = 24f

        /** The minimum distance between two placed labels, in dp. */
        const val MIN_LABEL_DISTANCE_DP = 64f

        /** In date-time mode, the gap added to the width of a sample label, in dp. */
        private const val DATE_TIME_GAP_DP = 20f

        /** The margin kept between a label and the edges of the band, in dp. */
        private const val EDGE_DP = 2f

        /** The minimum gap between two drawn labels, in dp. */
        private const val MIN_TEXT_GAP_DP = 8f

        /** The crosshair tag: the padding that frames the text and the corner radius, in dp. */
        private const val PADDING_DP = 6f
        private const val RADIUS_DP = 4f
    }
}
