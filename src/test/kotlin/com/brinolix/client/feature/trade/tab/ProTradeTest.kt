/*
 * The Trade page's open trades: a position and a pending order of the active account,
 * the position's P/L following the market over the account channel, and a swipe that closes the
 * position at once when quick closing is on.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

class ProTradeTest : AppTest() {

    @Test
    fun followsLivePnlAndSwipeClosesAPosition() {
        val trader = Trader.register(backend)
        trader.settings("quickClosing" to true)
        val open = trader.order("EURUSD", "BUY")["position"]!!.jsonObject["openPrice"]!!.jsonPrimitive.content.toDouble()
        trader.order("GBPUSD", "SELL", type = "LIMIT", price = "1.40000")
        signInAs(trader)
        compose.onNode(hasContentDescription("Trade, ", substring = true)).performClick()
        waitForText("POSITIONS (1)")
        waitForText("Sell limit 0.10")
        // 0.10 lot bought, the bid 30 pips above the fill: about +30 USD less the spread.
        backend.setPrice("EURUSD", open + 0.0030)
        compose.waitUntil(10_000) { compose.shownTexts().any { it.toDoubleOrNull()?.let { pnl -> pnl in 20.0..40.0 } == true } }
        compose.onAllNodesWithText("EURUSD,", substring = true).onFirst().performTouchInput { swipeLeft() }
        compose.onNode(hasText("Close") and hasClickAction()).performClick()
        waitForText("closed: +")
        compose.waitUntil(5_000) { compose.onAllNodesWithText("POSITIONS", substring = true).fetchSemanticsNodes().isEmpty() }
        waitForText("PENDING ORDERS (1)")
    }
}
