/*
 * Drawing tools and indicators on the Charts tab: an indicator added from the bar's
 * indicator sheet stays on the chart of the next symbol, and a horizontal line placed with the
 * side toolbar's tool is saved for its symbol and comes back with its chart.
 */
package com.brinolix.client.feature.trade.prochart

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import com.brinolix.client.feature.trade.instrument.openCharts
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChartToolsTest : AppTest() {

    /** Switches the chart from [shown] to [symbol] with the symbol switcher of its header. */
    private fun openSymbol(shown: String, symbol: String) {
        compose.onNode(hasText(shown) and hasClickAction()).performClick()
        waitForText("Search symbol")
        compose.onAllNodes(hasText(symbol) and hasClickAction()).onFirst().performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("$symbol, 1 minute", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun addsAnIndicatorThatTheNextChartKeeps() {
        signInAsNewTrader()
        openCharts()
        compose.onNode(hasContentDescription("Indicators") and hasClickAction()).performClick()
        waitForText("ON CHART (1)")
        compose.onNode(hasText("Moving average") and hasClickAction()).performClick()
        waitForText("Done")
        compose.onNode(hasText("Done") and hasClickAction()).performClick()
        openSymbol("EURUSD", "GBPUSD")
        compose.onNode(hasContentDescription("Indicators") and hasClickAction()).performClick()
        waitForText("ON CHART (2)")
    }

    @Test
    fun savesAHorizontalLineForItsSymbol() {
        signInAsNewTrader()
        openCharts()
        compose.onNode(hasContentDescription("Horizontal line") and hasClickAction()).performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("EURUSD, 1 minute", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        // The chart takes touches once it has drawn a frame; Robolectric draws only on request.
        compose.runOnUiThread {
            val screen = compose.activity.window.decorView
            screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
        }
        compose.onNode(hasContentDescription("EURUSD, 1 minute", substring = true)).performTouchInput { click(center) }
        openSymbol("EURUSD", "GBPUSD")
        openSymbol("GBPUSD", "EURUSD")
        compose.onNode(hasContentDescription("Objects") and hasClickAction()).performClick()
        compose.onNode(hasText("Objects") and hasClickAction()).performClick()
        waitForText("EURUSD objects (1)")
        waitForText("Created")
    }
}
