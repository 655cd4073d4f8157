/*
 * The chart's horizontal geometry and its limits: bar index and pixel map both ways, the visible
 * range follows the offset, a pan stops with five bars left in view or half the pane empty, a
 * zoom stays within the spacing limits and keeps the bar under the fingers, and appended bars
 * move a scrolled-back view along while a following view stays on the latest bar.
 */
package com.brinolix.client.core.chartmath.viewport

import com.brinolix.client.core.chartmath.series.SeriesChange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ViewportMathTest {

    private val limits = ViewportLimits(minSpacingPx = 3f, maxSpacingPx = 96f)
    private val latest = Viewport(barSpacingPx = 10f, rightOffset = -3f)

    @Test
    fun pixelsAndBarsMapBothWays() {
        // 100 bars, 1000 px: the last bar's centre is 3.5 bars in from the right edge.
        assertEquals(965f, ViewportMath.xOf(99f, 100, latest, 1000f))
        assertEquals(99f, ViewportMath.indexAt(965f, 100, latest, 1000f))
        assertEquals(3..99, ViewportMath.visibleRange(100, latest, 1000f))
        assertEquals(0..89, ViewportMath.visibleRange(100, latest.copy(rightOffset = 10f), 1000f))
        assertEquals(IntRange.EMPTY, ViewportMath.visibleRange(0, latest, 1000f))
    }

    @Test
    fun panAndZoomStayWithinTheLimits() {
        // Into history at most until five bars are left; into the future at most half the pane.
        assertEquals(95f, ViewportMath.pan(latest, 5_000f, 100, 1000f, limits).rightOffset)
        assertEquals(-50f, ViewportMath.pan(latest, -5_000f, 100, 1000f, limits).rightOffset)
        assertEquals(7f, ViewportMath.pan(latest, 100f, 100, 1000f, limits).rightOffset)

        assertEquals(96f, ViewportMath.zoomAt(latest, 100f, 500f, 100, 1000f, limits).barSpacingPx)
        assertEquals(3f, ViewportMath.zoomAt(latest, 0.001f, 500f, 100, 1000f, limits).barSpacingPx)
        assertEquals(10f, ViewportMath.zoomAt(latest, Float.NaN, 500f, 100, 1000f, limits).barSpacingPx)
        val zoomed = ViewportMath.zoomAt(latest, 2f, 600f, 100, 1000f, limits)
        assertEquals(ViewportMath.indexAt(600f, 100, latest, 1000f), ViewportMath.indexAt(600f, 100, zoomed, 1000f), 1e-4f)
    }

    @Test
    fun appendedBarsKeepAScrolledBackViewInPlace() {
        assertTrue(ViewportMath.followsLatest(latest))
        assertTrue(ViewportMath.followsLatest(0.5f))
        assertFalse(ViewportMath.followsLatest(0.6f))
        assertEquals(latest, ViewportMath.afterChange(latest, SeriesChange.Updated(100, 1)))
        val back = latest.copy(rightOffset = 20f)
        assertEquals(22f, ViewportMath.afterChange(back, SeriesChange.Updated(100, 2)).rightOffset)
        assertEquals(back, ViewportMath.afterChange(back, SeriesChange.Reset))
    }
}
