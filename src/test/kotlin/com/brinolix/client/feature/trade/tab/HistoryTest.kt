/*
 * The History page: today's closed position with the period's totals, another period
 * picked from the menu, and the deals tab listing the position's opening and closing deals.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

class HistoryTest : AppTest() {

    @Test
    fun listsClosedPositionsForAPeriodAndTheirDeals() {
        val trader = Trader.register(backend)
        // The order answer holds the new position, whose id is needed for the close call.
        val position = trader.order("EURUSD", "BUY")["position"]!!.jsonObject["id"]!!.jsonPrimitive.content
        // The position is closed on the server before sign-in, so History has a closed trade from
        // its first load.
        trader.call("POST", "trading-accounts/${trader.demoAccountId}/positions/$position/close", "{}")
        signInAs(trader)
        compose.onNode(hasText("History") and hasClickAction()).performClick()
        waitForText("buy 0.10")
        waitForText("Profit")
        compose.onNode(hasContentDescription("Period")).performClick()
        // A position closed today still falls inside Last week, so the same row must show again
        // after the change.
        compose.onNode(hasText("Last week") and hasClickAction()).performClick()
        waitForText("buy 0.10")
        compose.onNode(hasText("DEALS") and hasClickAction()).performClick()
        // The "Last week" text checks that the chosen period stays on the deals tab; the In and
        // Out deals are the position's opening and closing.
        compose.waitUntil(5_000) { compose.shownTexts().containsAll(listOf("Last week", "buy 0.10, In", "sell 0.10, Out")) }
    }
}
