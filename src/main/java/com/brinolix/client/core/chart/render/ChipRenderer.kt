/*
 * Draws status overlays on the chart canvas from a ChartFrame: a market-closed or
 * waiting-for-prices chip, a hidden-panes count, a start-of-history divider and a loading shimmer.
 * Each public method checks its own condition and returns without drawing when it fails, so all
 * can be called every frame. They borrow the shared paints and scratch rect from frame.paints,
 * setting colors and effects before use. Only the market-closed text is kept between calls.
 */
package com.brinolix.client.core.chart.render

import android.graphics.Canvas
import android.graphics.Paint
import com.brinolix.client.core.chart.ChartMode
import kotlin.math.max
import kotlin.math.min

/**
 * Status chips: "market is closed", the stale banner, and the hidden panes count.
 * The market closed chip and the stale banner are shown one at a time.
 */
class ChipRenderer {

  private var closedText = ""
  private var closedMinute = Long.MIN_VALUE
  // The strings instance the cached text was built from, compared by reference so that a new
  // instance rebuilds the text.
  private var closedKey: Any? = null

  fun drawStatus(canvas: Canvas, frame: ChartFrame) {
    // Nothing is drawn without a quote; a closed market wins over a stale quote.
    val quote = frame.quote ?: return
    when {
      !quote.marketOpen -> {
        val time = quote.nextOpenAt
        // The text is rebuilt only when the minute or the strings change
        val minute = time?.let { (it - frame.nowMs) / MINUTE_MS } ?: -1L
        // closedMinute starts at Long.MIN_VALUE so the first call always builds the text.
        if (minute != closedMinute || closedKey !== frame.strings) {
          closedMinute = minute
          closedKey = frame.strings
          closedText = frame.strings.marketClosed(time?.let { it - frame.nowMs })
        }
        chip(canvas, frame, closedText,
          frame.theme.warningContainer, frame.theme.warning)
      }
      quote.stale -> chip(canvas, frame, frame.strings.waitingForPrices,
        frame.theme.surface3, frame.theme.textSecondary)
    }
  }

  private fun chip(canvas: Canvas, frame: ChartFrame, text: String, bg: Int, fg: Int) {
    val p = frame.paints
    val pad = frame.dp(CHIP_PADDING_DP)
    val w = p.label.measureText(text) + 2 * pad
    val h = frame.dp(CHIP_HEIGHT_DP)
    // Centered in the span from 0 to plotRight but at least 4dp from the left edge: plotRight 300
    // and w 100 give x 100.
    val x = max(frame.dp(4f), (frame.plotRight - w) / 2f)
    val y = frame.main.top + frame.dp(CHIP_TOP_DP)
    p.fill.color = bg
    p.rect.set(x, y, x + w, y + h)
    canvas.drawRoundRect(p.rect, h / 2f, h / 2f, p.fill)
    p.label.color = fg
    canvas.drawText(text, x + pad, y + h / 2f + p.labelCenterOffset, p.label)
  }

  /**
   * Chip counting the panes left out for want of room. Embedded mode only.
   */
  fun drawHiddenPanes(canvas: Canvas, frame: ChartFrame) {
    if (frame.hiddenPanes <= 0 || frame.mode != ChartMode.EMBEDDED) return
    val text = frame.strings.hiddenPanes(frame.hiddenPanes)
    val p = frame.paints
    val pad = frame.dp(CHIP_PADDING_DP)
    val h = frame.dp(CHIP_HEIGHT_DP)
    val w = p.label.measureText(text) + 2 * pad
    val x = frame.dp(8f)
    // y is the chip's bottom edge, 8dp above the time axis; the chip grows upward from it.
    val y = frame.timeAxisTop - frame.dp(8f)
    p.fill.color = frame.theme.surface3
    p.rect.set(x, y - h, x + w, y)
    canvas.drawRoundRect(p.rect, h / 2f, h / 2f, p.fill)
    p.label.color = frame.theme.textSecondary
    canvas.drawText(text, x + pad, y - h / 2f + p.labelCenterOffset, p.label)
  }

  /**
   * The start-of-history divider: a dashed vertical line before the first bar, with a label,
   * once the history has reached its start.
   */
  fun drawStartOfHistory(canvas: Canvas, frame: ChartFrame) {
    if (!frame.model.history.reachedStart || frame.size == 0 || frame.first > 0) return
    // Half a bar spacing left of bar 0, so the line falls before the first bar rather than through
    // it.
    val x = frame.xOf(0) - frame.spacing / 2f
    if (x < 0f || x > frame.plotRight) return

    val p = frame.paints
    p.dashed.color = frame.theme.stroke2
    p.dashed.strokeWidth = frame.dp(1f)
    p.dashed.pathEffect = p.levelDash
    canvas.drawLine(x, frame.main.top, x, frame.timeAxisTop, p.dashed)
    // Cleared so later users of the shared dashed paint do not inherit the dash.
    p.dashed.pathEffect = null

    p.number.color = frame.theme.textTertiary
    val text = frame.strings.startOfHistory
    val w = p.number.measureText(text)
    // Label goes left of the divider, or right of it when there is no room on the left
    val tx = if (x - w - frame.dp(4f) >= 0f) x - w - frame.dp(4f) else x + frame.dp(4f)
    canvas.drawText(text, tx, frame.main.bottom - frame.dp(8f), p.number)
  }

  /**
   * A thin bar, [SHIMMER_WIDTH_DP]dp wide along the left edge, with a brighter band sweeping
   * down it while older bars are loading.
   */
  fun drawLoadingShimmer(canvas: Canvas, frame: ChartFrame, phase: Float) {
    if (!frame.model.history.loadingOlder) return
    val p = frame.paints
    val h = frame.timeAxisTop
    val band = h * SHIMMER_BAND
    // The band center runs from -band at phase 0 to h + band at phase 1, so it enters and leaves
    // fully off the bar: h 500 and phase 0.5 give center 250 and a band from 175 to 325.
    val center = -band + (h + 2 * band) * phase
    p.fill.color = withAlpha(frame.theme.primary, SHIMMER_BASE_ALPHA)
    val w = frame.dp(SHIMMER_WIDTH_DP)
    canvas.drawRect(0f, 0f, w, h, p.fill)
    p.fill.color = frame.theme.primary
    val top = max(0f, center - band / 2f)
    val bottom = min(h, center + band / 2f)
    if (top < bottom) canvas.drawRect(0f, top, w, bottom, p.fill)
    p.fill.style = Paint.Style.FILL
  }

  private companion object {
    const val CHIP_PADDING_DP = 10f
    const val CHIP_HEIGHT_DP = 24f
    const val CHIP_TOP_DP = 8f
    const val MINUTE_MS = 60_000L
    const val SHIMMER_BASE_ALPHA = 0.25f
    const val SHIMMER_WIDTH_DP = 2f
    // The band is 30% of the height and travels past both edges
    const val SHIMMER_BAND = 0.3f
  }
}
