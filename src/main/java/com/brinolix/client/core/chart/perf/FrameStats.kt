/*
 * Collects per-frame draw durations and reports their median and 95th percentile. record stores
 * nanoseconds in a fixed ring, and once WINDOW_MS has passed since the window began it summarizes,
 * logs, and restarts the window from an empty ring. drawOverlay summarizes whatever the current
 * window holds and paints it as a small pill. With enabled false, both record and drawOverlay
 * return at once.
 */
package com.brinolix.client.core.chart.perf

import android.graphics.Canvas
import android.util.Log

import com.brinolix.client.core.chart.render.ChartFrame
import com.brinolix.client.core.chart.render.TextBuffer
import com.brinolix.client.core.chart.render.withAlpha

import java.util.Arrays

/**
 * Frame instrumentation. Keeps a ring of the last [CAPACITY] draw durations; every [WINDOW_MS]
 * it logs p50 / p95, and while `debugFrameStats` is on it draws an overlay pill above the
 * time axis at the plot's right edge.
 */
public class FrameStats(private val enabled: Boolean) {
    private val durations = LongArray(CAPACITY)
    /**
     * Scratch array for sorting, so the ring's order is never disturbed and no array is allocated
     * per summary.
     */
    private val sorted = LongArray(CAPACITY)
    private var next = 0
    private var count = 0
    /**
     * Zero means no window has begun, and the first recorded frame starts one.
     */
    private var windowStart = 0L
    private var p50Micros = 0L
    private var p95Micros = 0L

    /** The overlay line, formatted into a reused buffer. */
    private val text = TextBuffer(48)

    public fun record(nanos: Long, nowMs: Long) {
        if (!enabled) return
        durations[next] = nanos
        // Once the ring is full, the oldest slot is overwritten, and count stays at CAPACITY.
        next = (next + 1) % CAPACITY
        if (count < CAPACITY) count++
        if (windowStart == 0L) windowStart = nowMs
        if (nowMs - windowStart >= WINDOW_MS) {
            summarize()
            Log.d(TAG, "draw p50=${p50Micros / 1000.0} ms p95=${p95Micros / 1000.0} ms frames=$count")
            windowStart = nowMs
            // Because every window restarts at slot 0, the filled part of the ring is always the
            // first count slots.
            count = 0; next = 0
        }
    }

    /** Sorts a copy of the populated ring into [sorted] and takes p50 + p95 in microseconds. */
    private fun summarize() {
        if (count == 0) return
        System.arraycopy(durations, 0, sorted, 0, count)
        Arrays.sort(sorted, 0, count)
        // Example: count 20 gives the p50 at sorted index 9 and the p95 at index 19 * 95 / 100 =
        // 18; dividing by 1000 turns nanoseconds into microseconds.
        p50Micros = sorted[(count - 1) / 2] / 1000
        p95Micros = sorted[(count - 1) * 95 / 100] / 1000
    }

    /** Draws the p50 / p95 overlay pill when enabled and `debugFrameStats` is on. */
    public fun drawOverlay(canvas: Canvas, frame: ChartFrame) {
        if (!enabled || !frame.model.display.debugFrameStats) return
        // With an empty window, the last summarized values stay on screen.
        if (count > 0) summarize()
        val paints = frame.paints
        text.clear().append("p50 ").price(p50Micros / 1000.0, 2).append(" ms  p95 ")
            .price(p95Micros / 1000.0, 2).append(" ms")
        // The text width plus 4dp of padding on each side.
        val width = text.width(paints.number) + frame.dp(8f)
        val left = frame.plotRight - width - frame.dp(4f)
        // The pill is 18dp tall, so its top at 22dp above the time axis leaves a 4dp gap.
        val top = frame.timeAxisTop - frame.dp(22f)
        paints.fill.color = frame.theme.bg.withAlpha(0.8f)
        canvas.drawRect(left, top, left + width, top + frame.dp(18f), paints.fill)
        paints.number.color = frame.theme.warning
        // The baseline is offset so the text centres 9dp down, in the middle of the pill.
        text.draw(canvas, left + frame.dp(4f), top + frame.dp(9f) + paints.numberCenterOffset, paints.number)
    }

    private companion object {
        const val CAPACITY = 1024
        const val WINDOW_MS = 5_000L
        const val TAG = "ChartPerf"
    }
}
