/*
 * Draws the crosshair's dashed lines and the finder's "+" button on the chart. drawLines draws a
 * vertical line at the crosshair bar, down to the time axis, and a horizontal line at the
 * crosshair price inside the crosshair's pane. Both lines use the shared dashed paint, whose dash
 * is cleared afterwards. drawPlus also writes plusVisible, plusX and plusY onto the frame for the
 * engine to read.
 */
package com.brinolix.client.core.chart.crosshair

import android.graphics.Canvas
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.render.ChartFrame

class CrosshairRenderer {

    /** The crosshair lines, above the whole chart: they cross the bands. */
    fun drawLines(canvas: Canvas, frame: ChartFrame) {
        val crosshair = frame.crosshair ?: return
        val paints = frame.paints
        val line = paints.dashed
        line.color = frame.theme.crosshair
        line.strokeWidth = frame.dp(1f)
        line.pathEffect = paints.crosshairDash

        val x = frame.xOf(crosshair.barIndex)
        // The vertical line is skipped when the bar lies outside the plot.
        if (x in 0f..frame.plotRight) {
            canvas.drawLine(x, 0f, x, frame.timeAxisTop, line)
        }

        // An unknown pane id yields null, and then only the vertical line is drawn.
        val pane = frame.paneById(crosshair.paneId)
        if (pane != null) {
            val y = pane.mapping.y(crosshair.price)
            if (y in pane.top..pane.bottom) {
                canvas.drawLine(0f, y, frame.plotRight, y, line)
            }
        }

        line.pathEffect = null
    }

    /**
     * Draws the finder's "+" and declares its position to the engine.
     *
     * It is drawn only outside the ticket mode, when the crosshair is in the main pane. When the
     * "+" is not placed, [ChartFrame.plusVisible] is left false.
     */
    fun drawPlus(canvas: Canvas, frame: ChartFrame) {
        // Cleared first, so every early return leaves the "+" reported as hidden rather than at a
        // stale position.
        frame.plusVisible = false
        val crosshair = frame.crosshair ?: return
        if (frame.mode == ChartMode.TICKET || crosshair.paneId != "main") return
        val main = frame.main
        val y = main.mapping.y(crosshair.price)
        if (y < main.top || y > main.bottom) return

        val radius = frame.dp(PLUS_DIAMETER_DP) / 2f
        // The "+" sits at the right edge of the plot, inset by its radius plus 2 dp.
        val centerX = frame.plotRight - radius - frame.dp(2f)
        val paints = frame.paints

        paints.fill.color = frame.theme.primary
        canvas.drawCircle(centerX, y, radius, paints.fill)

        // With the 24 dp diameter, the radius is 12 dp and each arm reaches 5.4 dp from the
        // centre.
        val arm = radius * PLUS_ARM_SHARE
        val stroke = paints.line
        stroke.color = frame.theme.onPrimary
        stroke.strokeWidth = frame.dp(PLUS_STROKE_DP)
        // The shared line paint may still carry a dash effect, so it is cleared before the arms
        // are drawn.
        stroke.pathEffect = null
        canvas.drawLine(centerX - arm, y, centerX + arm, y, stroke)
        canvas.drawLine(centerX, y - arm, centerX, y + arm, stroke)

        // Set only after both arms are drawn, so the engine sees exactly where the "+" was
        // painted.
        frame.plusVisible = true
        frame.plusX = centerX
        frame.plusY = y
    }

    companion object {
        /** The diameter of the finder's "+", in dp. */
        const val PLUS_DIAMETER_DP = 24f

        /** The touch area of the "+": twice the diameter of the button. */
        const val PLUS_TOUCH_DP = PLUS_DIAMETER_DP * 2

        private const val PLUS_ARM_SHARE = 0.45f
        private const val PLUS_STROKE_DP = 1.75f
    }
}
