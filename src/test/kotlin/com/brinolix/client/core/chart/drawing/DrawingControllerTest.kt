/*
 * The drawing tools on the real chart through its DrawingController: a horizontal line
 * placed by a tap where the finger is, selected by a tap on it, dragged lower, saved per symbol
 * and read back, deleted with a tombstone and brought back by undo.
 */
package com.brinolix.client.core.chart.drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import com.brinolix.client.core.chart.ChartHost
import com.brinolix.client.core.chartmath.drawing.DrawingDocument
import com.brinolix.client.core.chartmath.drawing.DrawingType
import com.brinolix.client.core.chartmath.drawing.MagnetMode
import com.brinolix.client.feature.trade.data.ChartDrawingStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.math.round

/**
 * The controller is passed to show(), so taps on the chart either place the active tool's drawing
 * or select an existing one.
 */
class DrawingControllerTest : ChartHost() {

    /**
     * With the magnet off, the anchor is expected at the tapped price rounded to two decimals, not
     * at a snapped value.
     */
    private val controller = DrawingController(DrawingDocument(drawings = emptyList())) { 1_000L }
        .apply { magnet = MagnetMode.OFF }

    /**
     * A new store is made on each call, so a load can only see what a save wrote out, not what an
     * earlier instance kept.
     */
    private fun store() = ChartDrawingStore(compose.activity.applicationContext, CoroutineScope(Dispatchers.IO))

    @Test
    fun drawSelectEditSaveAndDeleteALine() {
        show(drawings = controller)
        val point = Offset(300f, 250f)
        chart.performTouchInput { longClick(point) }
        compose.waitForIdle()
        // The crosshair price at the same point, rounded to cents: e.g. 108.4567 × 100 = 10845.67,
        // which rounds to 10846, then / 100 = 108.46. The line's anchor must equal it exactly.
        val price = round(state.crosshair!!.price * 100) / 100
        chart.performTouchInput { click(Offset(100f, 400f)) }
        passTime()

        controller.startTool(DrawingType.HORIZONTAL_LINE)
        draw()
        chart.performTouchInput { click(point) }
        compose.waitForIdle()
        val line = controller.drawings.single()
        assertEquals(DrawingType.HORIZONTAL_LINE, line.type)
        assertEquals(price, line.anchors.single().price, 0.0)
        // Placing one line ends the tool, so the next tap selects instead of drawing again.
        assertNull(controller.activeTool)

        draw()
        chart.performTouchInput { click(point) }
        compose.waitForIdle()
        assertEquals(line.id, controller.selectedId)
        draw()
        // A 100 px drag down must lower the line by more than 1 in price.
        chart.performTouchInput { swipe(point, point + Offset(0f, 100f), durationMillis = 300) }
        compose.waitForIdle()
        val moved = controller.drawings.single()
        assertTrue(moved.anchors.single().price < price - 1)

        runBlocking {
            store().save(SYMBOL, controller.document())
            assertEquals(listOf(moved), store().load(SYMBOL).drawings)
            assertTrue(store().load("OTHER").drawings.isEmpty())
        }

        controller.delete(line.id)
        assertTrue(controller.drawings.isEmpty())
        // Deleting leaves the id in the document's deleted list. Undo then brings back the moved
        // line, not the one first placed.
        assertEquals(listOf(line.id), controller.document().deleted.map { it.id })
        controller.undo()
        assertEquals(listOf(moved), controller.drawings)
    }
}
