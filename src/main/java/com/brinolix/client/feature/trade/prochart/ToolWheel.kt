/*
 * Pure geometry and timing for a finger-centred tool wheel. It places the centre so the ring fits
 * the window, spaces slots evenly from START_DEGREES, tests whether a touch lands on the ring, and
 * counts down the auto-close delay. Slots hold all timeframes first, then every WheelTool in enum
 * order.
 */
package com.brinolix.client.feature.trade.prochart

import com.brinolix.client.core.model.Timeframe
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * Parmak-merkezli araç çarkının HESAP tarafı (Android bağımlılıksız).
 */
object ToolWheel {
    /** Çark son dokunuştan 4 sn sonra kendiliğinden kapanır. */
    const val AUTO_CLOSE_MS = 4_000L

    /** İlk öğenin açısı (derece). */
    const val START_DEGREES = 210.0f
    const val EDGE_DP = 8.0f
    const val INNER_DP = 66f
    const val OUTER_DP = 116f
    const val ITEM_DP = 40f

    /** Önce zaman dilimleri, sonra araçlar. */
    val slots: List<WheelSlot>
        get() = timeframes.map(WheelSlot::Frame) + WheelTool.entries.map(WheelSlot::Tool)

    val timeframes: List<Timeframe> get() = ChartTimeframes.ALL

    /** Parmağın lokal konumu pencereye sığacak şekilde merkeze dönüşür. */
    fun center(tapX: Float, tapY: Float, width: Float, height: Float, reach: Float): WheelPoint =
        WheelPoint(clamp(tapX, width, reach), clamp(tapY, height, reach))

    /**
     * An axis shorter than two reaches centres the wheel in the middle: width 200 with reach 116
     * gives 100. Otherwise the tap is clamped: width 300 with tap 50 gives 116.
     */
    private fun clamp(value: Float, size: Float, reach: Float): Float =
        if (size <= reach * 2) size / 2 else value.coerceIn(reach, size - reach)

    /** Sıra numarası → derece. */
    fun angleDegrees(index: Int, count: Int): Float {
        // A zero or negative count returns the start angle rather than dividing by zero.
        if (count <= 0) return START_DEGREES
        // With count 6, index 1 gives 270 and index 3 gives 390 % 360 = 30.
        return (index * 360f / count + START_DEGREES) % 360f
    }

    /** Etiketin dönüş açısı (derece). */
    fun labelRotation(index: Int, count: Int): Float =
        (angleDegrees(index, count) + 90f) % 360f

    /** Çark merkezine göre dilim konumu. */
    fun itemOffset(index: Int, count: Int, radius: Float): WheelPoint {
        // Angle 270 gives (0, -radius), so with y growing downward that slot sits straight above
        // the centre.
        val radians = Math.toRadians(angleDegrees(index, count).toDouble())
        return WheelPoint(
            x = (cos(radians) * radius).toFloat(),
            y = (sin(radians) * radius).toFloat(),
        )
    }

    /** Dokunuş iç ve dış yarıçap arasındaki halkada mı. */
    fun onRing(dx: Float, dy: Float, inner: Float, outer: Float): Boolean {
        // Both radii are inclusive: dx 60 and dy 80 give 100, which lies inside 66..116.
        val distance = hypot(dx, dy)
        return distance in inner..outer
    }

    /** Son dokunuştan kapanışa kalan süre. */
    fun remainingMs(nowMs: Long, lastTouchMs: Long): Long =
        (AUTO_CLOSE_MS + lastTouchMs - nowMs).coerceAtLeast(0L)
}
