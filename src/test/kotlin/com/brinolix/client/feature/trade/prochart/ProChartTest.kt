/*
 * The pro chart of the bottom bar's Charts tab: its candles for the last symbol, a
 * timeframe picked from the bar's picker and another symbol from the switcher, each loading the
 * chart again.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.instrument.openCharts
import com.brinolix.client.testing.AppTest
import org.junit.Test

class ProChartTest : AppTest() {

    private fun waitForChart(description: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasContentDescription(description, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun switchesTimeframeAndSymbol() {
        signIn()
        openCharts()
        waitForChart("EURUSD, 1 minute, Candles. Last price")
        compose.onNode(hasContentDescription("Timeframe M1") and hasClickAction()).performClick()
        compose.onNode(hasContentDescription("Timeframe H1") and hasClickAction()).performClick()
        waitForChart("EURUSD, 1 hour, Candles. Last price")
        compose.onNode(hasText("EURUSD") and hasClickAction()).performClick()
        waitForText("Search symbol")
        compose.onAllNodes(hasText("GBPUSD") and hasClickAction()).onFirst().performClick()
        waitForChart("GBPUSD, 1 hour, Candles. Last price")
    }
}
