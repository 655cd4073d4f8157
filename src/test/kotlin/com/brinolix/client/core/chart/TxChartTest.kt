/*
 * The chart itself (as far as the chart goes), through the real TxChart and its
 * ChartState: each chart type drawn, the long-press crosshair and the legend tap, pan, fling and
 * the go-to-latest button, pinch zoom, the price axis switching FREE and back to AUTO, and event
 * and trade markers taken by a tap.
 */
package com.brinolix.client.core.chart

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.click
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import com.brinolix.client.core.chart.overlay.ChartEvent
import com.brinolix.client.core.chart.overlay.ChartEventImpact
import com.brinolix.client.core.chart.overlay.MarkerKind
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.model.ChartType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * All tests use ChartHost's 300 hourly bars on a 400 × 300 dp chart. At 2 px per dp the plot is
 * 800 × 600 px, and every offset below is in those pixels.
 */
class TxChartTest : ChartHost() {

    /**
     * Counts pixels exactly equal to one ARGB value, so only solid areas in that theme colour
     * count, not blended edges.
     */
    private fun Bitmap.count(color: Int): Int =
        IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }.count { it == color }

    /**
     * single() fails the test if the node has no description or more than one.
     */
    private fun description(): String = chart.fetchSemanticsNode().config[SemanticsProperties.ContentDescription].single()

    /** The bar under the long-pressed point [at] (chart pixels). */
    private fun barAt(at: Offset): Crosshair {
        // A long press sets the crosshair. The !! below fails the test if the press did not land
        // on a bar.
        chart.performTouchInput { longClick(at) }
        compose.waitForIdle()
        return state.crosshair!!
    }

    @Test
    fun drawsEachChartType() {
        var style by mutableStateOf(ChartType.CANDLES)
        show({ model(style) })
        // draw() waits for idle before capturing, so each picture shows the style just set. The
        // style is left at the last entry, which the description check at the end expects to be
        // Area.
        val pictures = ChartType.entries.associateWith { style = it; draw() }
        for ((type, name) in listOf(ChartType.CANDLES to "Candles", ChartType.BARS to "Bars")) {
            val picture = pictures.getValue(type)
            // Candles and bars each need both up and down colours and no primary-coloured pixels.
            assertTrue(type.name, picture.count(theme.upFill) > 1000 && picture.count(theme.downFill) > 1000)
            assertEquals(0, picture.count(theme.primary))
        }
        // With the same data, the test requires bars to put fewer up-colour pixels on screen than
        // candles.
        assertTrue(pictures.getValue(ChartType.BARS).count(theme.upFill) < pictures.getValue(ChartType.CANDLES).count(theme.upFill))
        // Line and area charts draw in the primary colour only, never in the up colour.
        for (type in listOf(ChartType.LINE, ChartType.AREA)) {
            assertTrue(type.name, pictures.getValue(type).count(theme.primary) > 1000)
            assertEquals(0, pictures.getValue(type).count(theme.upFill))
        }
        // The area is filled under the line.
        assertTrue(pictures.getValue(ChartType.AREA).count(theme.bg) < pictures.getValue(ChartType.LINE).count(theme.bg) - 10_000)
        assertTrue(description(), description().startsWith("TEST, 1 hour, Area."))
    }

    @Test
    fun longPressPutsTheCrosshairOnTheBarAndTheLegendTakesATap() {
        val legendTaps = mutableListOf<String>()
        show(callbacks = object : ChartCallbacks {
            override fun onLegendTap(paneId: String) { legendTaps += paneId }
        })
        val first = barAt(Offset(300f, 300f))
        // 8 dp bars at 2 px per dp: 160 px to the right is 10 bars later.
        val second = barAt(Offset(460f, 300f))
        assertEquals(ChartPanes.MAIN, second.paneId)
        assertEquals(first.barIndex + 10, second.barIndex)
        // The same y gives the same price, within 0.01.
        assertTrue(first.price > second.price - 0.01 && first.price < second.price + 0.01)

        // A tap on empty plot clears the crosshair. passTime lets the double-tap wait run out, so
        // the tap counts as a single tap.
        chart.performTouchInput { click(Offset(100f, 400f)) }
        passTime()
        assertNull(state.crosshair)

        // The top-left corner at (40, 20) px is where the test expects the main pane's legend.
        chart.performTouchInput { click(Offset(40f, 20f)) }
        passTime()
        assertEquals(listOf(ChartPanes.MAIN), legendTaps)
    }

    @Test
    fun panFlingAndGoToLatest() {
        show()
        // A fresh chart follows the latest bar at a right offset of -3. Dragging right raises it
        // by bars at 16 px each (8 dp bars at 2 px per dp), so 160 px gives -3 + 10 = 7.
        assertEquals(-3f, state.viewport.rightOffset)
        // Dragged 160 px and held still before the lift: no fling, 160 / 16 = 10 bars back.
        chart.performTouchInput { down(Offset(200f, 300f)); moveBy(Offset(80f, 0f)); moveBy(Offset(80f, 0f)); advanceEventTime(500); up() }
        compose.waitForIdle()
        assertEquals(7f, state.viewport.rightOffset, 0.01f)
        assertTrue(!state.followsLatest)

        // The same distance flung keeps going after the lift.
        chart.performTouchInput { swipe(Offset(200f, 300f), Offset(360f, 300f), durationMillis = 60) }
        compose.waitForIdle()
        // The lower bound 7 + 10 + 5 = 22 needs the fling to carry at least 5 bars past a second
        // 10-bar drag.
        assertTrue(state.viewport.rightOffset.toString(), state.viewport.rightOffset > 7f + 10f + 5f)

        compose.onNodeWithContentDescription("Scroll to latest").performClick()
        compose.waitForIdle()
        // The button puts the offset back to -3 and turns following the latest bar on again.
        assertEquals(-3f, state.viewport.rightOffset)
        assertTrue(state.followsLatest)
    }

    @Test
    fun pinchZoomsKeepingTheBarBetweenTheFingers() {
        show()
        val center = Offset(300f, 300f)
        val before = barAt(center).barIndex
        // The crosshair is cleared and the double-tap wait run out first, so the pinch starts from
        // a plain state.
        chart.performTouchInput { click(Offset(100f, 400f)) }
        passTime()
        // The fingers go from 40 px apart to 160 px, a factor of 4, so the spacing grows from 16
        // px to 64 px while the bar under the centre stays put.
        chart.performTouchInput {
            pinch(center - Offset(20f, 0f), center - Offset(80f, 0f), center + Offset(20f, 0f), center + Offset(80f, 0f))
        }
        compose.waitForIdle()
        assertEquals(16f * 4, state.viewport.barSpacingPx, 1f)
        assertEquals(before, barAt(center).barIndex)

        // Pinched far apart, the bars stop at the widest spacing (48 dp).
        chart.performTouchInput { click(Offset(100f, 400f)) }
        passTime()
        // From 10 px apart to 500 px would be a factor of 50, or 800 px spacing. The cap holds it
        // at 96 px, which is 48 dp at 2 px per dp.
        chart.performTouchInput { pinch(center - Offset(5f, 0f), center - Offset(250f, 0f), center + Offset(5f, 0f), center + Offset(250f, 0f)) }
        compose.waitForIdle()
        assertEquals(96f, state.viewport.barSpacingPx)
    }

    @Test
    fun priceAxisDragFreesTheScaleAndADoubleTapRestoresAuto() {
        show()
        // 10 px inside the right edge of the 800 px plot, on the price axis.
        val axis = 790f
        chart.performTouchInput { swipe(Offset(axis, 250f), Offset(axis, 400f), durationMillis = 300) }
        compose.waitForIdle()
        assertEquals(PriceScaleMode.FREE, state.scaleMode)

        chart.performTouchInput { doubleClick(Offset(axis, 300f)) }
        compose.waitForIdle()
        assertEquals(PriceScaleMode.AUTO, state.scaleMode)
    }

    @Test
    fun eventAndTradeMarkersAreSelectedByATap() {
        val tapped = mutableListOf<String>()
        show(
            { model(display = DisplayOptions(markerStyle = MarkerStyle.PRICE)) },
            callbacks = object : ChartCallbacks {
                override fun onObjectTap(id: String) { tapped += id }
            },
        )
        val point = Offset(300f, 250f)
        // The marker and the event are placed at this bar's time, and the marker at its crosshair
        // price, so tapping the same point later hits the marker.
        val under = barAt(point)
        chart.performTouchInput { click(Offset(100f, 400f)) }
        passTime()
        live.events = listOf(ChartEvent("cpi", bars.time(under.barIndex), ChartEventImpact.HIGH, "CPI", emptyList()))
        live.overlays = listOf(MarkerOverlay("deal", bars.time(under.barIndex), under.price, MarkerKind.BUY_OUT, "Buy 0.10"))
        draw()

        // The event's diamond sits just above the bottom of the main pane.
        chart.performTouchInput { click(Offset(point.x, state.mainPaneBottomPx - 15f)) }
        compose.waitForIdle()
        assertEquals("cpi", state.selectedObjectId)

        chart.performTouchInput { click(point) }
        compose.waitForIdle()
        assertEquals("deal", state.selectedObjectId)
        // Each tap reports its id through onObjectTap, in the order of the taps.
        assertEquals(listOf("cpi", "deal"), tapped)
    }
}
