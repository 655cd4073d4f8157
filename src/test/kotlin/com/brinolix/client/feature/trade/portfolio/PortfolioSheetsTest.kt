/*
 * The sheets the Trade page opens over its open trades: a position's (a stop loss saved,
 * a close volume off the step refused, then a part closed on the second tap), a pending order's
 * (its price moved, then the order cancelled) and close-all.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Each test places its trades through the backend before signing in, so the Trade page loads with
 * them. It then drives the sheets through openSheet and checks the result through the backend.
 */
class PortfolioSheetsTest : AppTest() {

    /** Opens the Trade page, expands the row showing [row] and taps its Modify. */
    private fun openSheet(row: String) {
        // The Trade tab's description starts with "Trade, " followed by changing figures such as
        // the profit, so it is matched by prefix.
        compose.onNode(hasContentDescription("Trade, ", substring = true)).performClick()
        waitForText(row)
        // The row's text can appear in more than one node; tapping the first one expands the row
        // so its Modify shows.
        compose.onAllNodesWithText(row, substring = true).onFirst().performClick()
        compose.onAllNodes(hasText("Modify") and hasClickAction()).onFirst().performClick()
    }

    private fun Trader.position(): JsonObject =
        call("GET", "trading-accounts/$demoAccountId/positions")!!.jsonArray.single().jsonObject

    /**
     * Returns null when the key is absent.
     */
    private fun JsonObject.text(key: String) = get(key)?.jsonPrimitive?.content

    @Test
    fun positionSheetSavesAStopLossAndClosesAPart() {
        // The order is placed before sign-in, so the position is already in the account when the
        // app first loads it.
        val trader = Trader.register(backend)
        trader.order("EURUSD", "BUY", volume = "0.30")
        signInAs(trader)
        openSheet("Buy 0.30")
        waitForText("Stop loss")
        // Flips the first toggle in the sheet, which gives the sheet a change so that "Save
        // changes" becomes enabled.
        compose.onAllNodes(isToggleable())[0].performClick()
        compose.onNode(hasText("Save changes") and isEnabled()).performClick()
        waitForText("modified")
        // The snackbar can show before the backend's copy has the level, so the test waits for the
        // stored stop loss.
        compose.waitUntil(5_000) { trader.position().text("stopLoss") != null }

        // The row stays expanded under the closed sheet.
        compose.onAllNodes(hasText("Modify") and hasClickAction()).onFirst().performClick()
        waitForText("Volume to close")
        val volume = compose.onNode(hasSetTextAction() and hasContentDescription("Volume to close"))
        // The step is 0.01, and 0.295 / 0.01 = 29.5 is not whole, so the sheet refuses it.
        volume.performTextReplacement("0.295")
        waitForText("The volume must be a multiple of 0.01")
        // Closing 0.10 of the 0.30 position should leave 0.30 − 0.10 = 0.20, which the last line
        // checks.
        volume.performTextReplacement("0.10")
        compose.onNode(hasText("Close 0.10 lots", substring = true) and isEnabled()).performClick()
        // Closing needs a second tap on the confirm label before anything is sent.
        compose.onNode(hasText("Tap again to close") and isEnabled()).performClick()
        waitForText("0.10 lots of position")
        assertEquals("0.20", trader.position().text("volume"))
    }

    @Test
    fun pendingOrderSheetMovesThePriceThenCancels() {
        val trader = Trader.register(backend)
        // The order number from this response is what the snackbars name after the modify and the
        // cancel.
        val order = trader.order("GBPUSD", "SELL", type = "LIMIT", price = "1.40000")["order"]!!.jsonObject
        val orders = "trading-accounts/${trader.demoAccountId}/orders?status=PENDING"
        signInAs(trader)
        openSheet("Sell limit 0.10")
        waitForText("Sell limit price")
        compose.onNode(hasSetTextAction() and hasContentDescription("Sell limit price")).performTextReplacement("1.39000")
        compose.onNode(hasText("Save changes") and isEnabled()).performClick()
        waitForText("Order #${order.text("number")} modified")
        assertEquals("1.39000", trader.call("GET", orders)!!.jsonArray.single().jsonObject.text("price"))

        compose.onAllNodes(hasText("Modify") and hasClickAction()).onFirst().performClick()
        // More than one enabled node reads "Cancel order", and the last one is tapped.
        compose.onAllNodes(hasText("Cancel order") and isEnabled()).onLast().performClick()
        compose.onNode(hasText("Tap again", substring = true) and isEnabled()).performClick()
        waitForText("Order #${order.text("number")} cancelled")
        // After the cancel, no pending order may remain.
        assertEquals(0, trader.call("GET", orders)!!.jsonArray.size)
    }

    @Test
    fun closeAllClosesEveryPosition() {
        val trader = Trader.register(backend)
        trader.order("EURUSD", "BUY")
        // Two positions on two symbols make the sheet count 2 in its confirm label and in its
        // result.
        trader.order("GBPUSD", "SELL")
        signInAs(trader)
        compose.onNode(hasContentDescription("Trade, ", substring = true)).performClick()
        waitForText("POSITIONS (2)")
        compose.onNode(hasText("Close all") and hasClickAction()).performClick()
        compose.onNode(hasText("Close 2 positions") and isEnabled()).performClick()
        waitForText("2 positions closed")
        assertEquals(0, trader.call("GET", "trading-accounts/${trader.demoAccountId}/positions")!!.jsonArray.size)
    }
}
