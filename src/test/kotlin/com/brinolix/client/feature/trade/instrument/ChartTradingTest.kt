/*
 * Trading from the Charts tab: a one-tap buy from the trade panel's lot card, and the
 * chart's own gestures as the chart view reports them through the page's callbacks: a stop loss
 * dragged onto a position (refused on the wrong side of the price), a position closed from its
 * line through its sheet, and a pending order started from the chart's "+".
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class ChartTradingTest : AppTest() {

    private fun Trader.list(path: String) = call("GET", "trading-accounts/$demoAccountId/$path")!!.jsonArray

    /** A trader with a 0.10 EURUSD buy, on the Charts tab; returns the position id. */
    private fun chartWithABuy(): Pair<Trader, String> {
        val trader = signInAsNewTrader()
        val position = trader.order("EURUSD", "BUY")["position"]!!.jsonObject["id"]!!.jsonPrimitive.content
        openCharts()
        // The bar's Trade tab shows the profit once the position is in the account's live state.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Trade, profit", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        return trader to position
    }

    private fun chart(gesture: InstrumentViewModel.() -> Unit) {
        val viewModel = screenViewModel<InstrumentViewModel>()
        compose.runOnUiThread { viewModel.gesture() }
    }

    @Test
    fun buysOneTapFromTheLotCard() {
        val trader = signInAsNewTrader()
        trader.settings("oneTapTrading" to true)
        openCharts()
        buyFromTheLotCard()
        waitForText("Buy 0.10 EURUSD at")
        assertEquals("BUY", trader.list("positions").single().jsonObject["side"]!!.jsonPrimitive.content)
    }

    @Test
    fun dragsAStopLossOntoAPositionOnlyBelowTheBid() {
        val (trader, position) = chartWithABuy()
        // The chart takes drags once it has the instrument's rules and a price; until then one is refused.
        compose.waitUntil(10_000) {
            chart { chartCallbacks.onLineDrag("$position#sl", 1.2); chartCallbacks.onLineDragEnd("$position#sl", 1.2) }
            compose.onAllNodes(hasText("Must stay below", substring = true)).fetchSemanticsNodes().isNotEmpty()
        }
        assertEquals(JsonNull, trader.list("positions").single().jsonObject["stopLoss"])
        passTime(5_000)
        // A new level waits on its confirm chip.
        chart { chartCallbacks.onLineDrag("$position#sl", 1.06); chartCallbacks.onLineDragEnd("$position#sl", 1.06) }
        chart { chartCallbacks.onConfirmChip("$position#sl", true) }
        waitForText("modified")
        assertEquals("1.06000", trader.list("positions").single().jsonObject["stopLoss"]!!.jsonPrimitive.content)
    }

    @Test
    fun closesAPositionFromItsLineThroughItsSheet() {
        val (trader, position) = chartWithABuy()
        chart { chartCallbacks.onObjectAction(position, ObjectAction.CLOSE) }
        waitForText("Close with")
        compose.onNode(hasText("Close with", substring = true) and hasClickAction()).performClick()
        waitForText("Tap again to close")
        compose.onNode(hasText("Tap again to close") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { trader.list("positions") == JsonArray(emptyList()) }
    }

    @Test
    fun startsAPendingOrderFromThePlus() {
        val trader = signInAsNewTrader()
        openCharts()
        // The "+" sheet offers order types only once the page has a quote.
        compose.waitUntil(10_000) { screenViewModel<InstrumentViewModel>().quote.value != null }
        chart { chartCallbacks.onPlus(1.05) }
        compose.onNode(hasText("Buy limit at 1.05000") and hasClickAction()).performClick()
        waitForText("Place order")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Place order") and hasClickAction() and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNode(hasText("Place order") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { trader.list("orders?status=PENDING").size == 1 }
        val order = trader.list("orders?status=PENDING").single().jsonObject
        assertEquals("LIMIT", order["type"]!!.jsonPrimitive.content)
        assertEquals("1.05000", order["price"]!!.jsonPrimitive.content)
    }
}
