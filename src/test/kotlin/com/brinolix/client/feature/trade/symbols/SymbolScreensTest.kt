/*
 * The symbol screens reached from the Quotes page: editing My list (move a symbol down,
 * remove one, each saved to the server at once) and a symbol's info sheet from its row menu
 * (contract, own trades and alerts of the symbol).
 */
package com.brinolix.client.feature.trade.symbols

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class SymbolScreensTest : AppTest() {

    @Test
    fun editsMyListOrderAndRemovesASymbol() {
        val trader = Trader.register(backend)
        signInAs(trader)
        waitForText("EURUSD")
        compose.onNode(hasContentDescription("More")).performClick()
        compose.onNode(hasText("Edit list") and hasClickAction()).performClick()
        waitForText("Selected symbols")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.CustomActions))[0]
            .performCustomAccessibilityActionWithLabel("Move down")
        compose.waitUntil(5_000) { trader.favourites() == listOf("GBPUSD", "EURUSD", "XAUUSD", "BTCUSD") }
        compose.onNode(hasContentDescription("Remove BTCUSD")).performClick()
        compose.waitUntil(5_000) { trader.favourites() == listOf("GBPUSD", "EURUSD", "XAUUSD") }
    }

    @Test
    fun infoSheetShowsContractOwnTradeAndAlert() {
        val trader = Trader.register(backend)
        trader.order("EURUSD", "BUY", volume = "0.30")
        trader.call("POST", "price-alerts", "{\"symbol\":\"EURUSD\",\"condition\":\"ABOVE\",\"targetPrice\":\"1.20000\",\"note\":\"Far away\"}")
        signInAs(trader)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("EURUSD").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("EURUSD").onFirst().performClick()
        compose.onNode(hasText("Symbol info") and hasClickAction()).performClick()
        waitForText("Contract size")
        waitForText("100000 EUR")
        waitForText("0.30")
        waitForText("Bid above 1.20000")
        waitForText("Far away")
    }

    /**
     * The server's list, read after letting the app's main thread run: a save waits for the answer
     * to the one before it, which a wait on the server alone never lets the app handle.
     */
    private fun Trader.favourites(): List<String> {
        compose.waitForIdle()
        return call("GET", "me/favorites")!!.jsonObject["symbols"]!!.jsonArray.map { it.jsonPrimitive.content }
    }
}
