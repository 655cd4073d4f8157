/*
 * The order ticket, opened from the menu drawer's "New order" for the chart's symbol:
 * a market buy with a stop loss that fills into a position, the level checks that keep a wrong
 * order from being sent, a pending limit order with its price band and expiry, and sizing the
 * volume by risk.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.instrument.openFromDrawer
import com.brinolix.client.feature.trade.instrument.passTime
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test opens a fresh ticket through openTicket and reads the result back from the backend
 * through field.
 */
class NewOrderTest : AppTest() {

    private fun button(label: String) = hasText(label) and hasClickAction()
    /**
     * Requiring both the side's label and "Market price" narrows the match to the two market side
     * buttons, away from other nodes that read "Buy" or "Sell".
     */
    private fun side(label: String) = button(label) and hasText("Market price")

    /**
     * The field is scrolled into view, cleared and typed into, and waitForIdle then lets the
     * checks recompose before the caller asserts anything.
     */
    private fun type(field: String, text: String) {
        val node = compose.onNode(hasContentDescription(field) and hasSetTextAction())
        node.performScrollTo().performTextClearance()
        node.performTextInput(text)
        compose.waitForIdle()
    }

    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(10_000) {
        compose.onAllNodes(matcher, useUnmergedTree = false).fetchSemanticsNodes().isNotEmpty()
    }

    private fun openTicket(): Trader {
        val trader = signInAsNewTrader()
        openFromDrawer("New order")
        // On failure it prints every shown text and rethrows, so the test still fails, with the
        // screen's contents in the log.
        try { waitForText("Market execution") } catch (e: Throwable) { println("NOTICKET: " + compose.shownTexts()); throw e }
        // Buy turns enabled only once the ticket can send, so the tests start from a ready ticket.
        waitFor(side("Buy") and isEnabled())
        return trader
    }

    /**
     * single() fails unless the list holds exactly one item, so each read also checks there is
     * only one position or order.
     */
    private fun Trader.field(path: String, key: String) =
        call("GET", "trading-accounts/$demoAccountId/$path")!!.jsonArray.single().jsonObject[key]!!.jsonPrimitive.content

    @Test
    fun placesAMarketBuyWithAStopLoss() {
        val trader = openTicket()
        // 1.05 lies below the EURUSD price, which is the side a buy's stop loss needs.
        type("Stop loss", "1.05")
        compose.onNode(side("Buy") and isEnabled()).performClick()
        waitForText("Order opened")
        assertEquals("BUY", trader.field("positions", "side"))
        // The backend stores levels with five decimals, so "1.05" comes back as "1.05000".
        assertEquals("1.05000", trader.field("positions", "stopLoss"))
    }

    @Test
    fun keepsAStopLossOnTheWrongSideOrTooPreciseFromBeingSent() {
        openTicket()
        // Above the price: a stop for a sell only.
        type("Stop loss", "1.09")
        // A stop above the price disables Buy while Sell stays enabled.
        waitFor(side("Buy") and isNotEnabled())
        compose.onNode(side("Sell") and isEnabled()).assertExists()
        // More decimals than the symbol's five: neither side.
        type("Stop loss", "1.050001")
        waitForText("Use at most 5 decimal places")
        waitForText("Fix the highlighted fields")
        // With a precision error both sides are disabled, shown here by Sell no longer being
        // enabled.
        compose.onNode(side("Sell") and isNotEnabled()).assertExists()
    }

    @Test
    fun placesABuyLimitInsideItsBandThatExpiresToday() {
        val trader = openTicket()
        compose.onNode(hasContentDescription("Order type") and hasClickAction()).performClick()
        compose.onNode(button("Buy limit")).performClick()
        // A buy limit above the market is refused.
        type("Price", "1.2")
        // "1.2" is above the market, so the ticket shows its upper bound for a buy limit and keeps
        // "Place order" disabled.
        waitForText("At most ")
        compose.onNode(button("Place order") and isNotEnabled()).assertExists()
        type("Price", "1.05")
        compose.onNode(button("Expiration")).performScrollTo().performClick()
        compose.onNode(button("Today")).performClick()
        compose.onNode(button("Place order") and isEnabled()).performClick()
        compose.waitUntil(10_000) {
            // runCatching keeps the wait polling: while no order exists, single() throws, which
            // counts as not found yet.
            runCatching { trader.field("orders?status=PENDING", "type") }.getOrNull() == "LIMIT"
        }
        assertEquals("1.05000", trader.field("orders?status=PENDING", "price"))
        // Only the time part of the expiry is checked, 22:00 UTC, so the assertion does not depend
        // on the test's date.
        assertTrue(trader.field("orders?status=PENDING", "expiresAt").endsWith("T22:00:00Z"))
    }

    @Test
    fun sizesTheVolumeByRisk() {
        openTicket()
        // The switch has no label of its own, so it is found as a toggleable node next to its
        // "Size by risk" text.
        compose.onNode(isToggleable() and hasAnySibling(hasText("Size by risk"))).performScrollTo().performClick()
        type("Stop distance (pips)", "20")
        // 1 % of the 10,000 USD demo equity over 20 pips of EURUSD (200 USD a lot): 0.50 lots.
        compose.waitUntil(10_000) {
            // The clocks stand still while the test waits, so each poll moves them 100 ms to let
            // the ticket's debounce recompute. Risk is 10,000 × 1 % = 100 USD, and 100 / 200 USD
            // per lot = 0.50.
            passTime(100)
            compose.onAllNodes(hasContentDescription("Volume") and hasText("0.50")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
