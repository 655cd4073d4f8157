/*
 * The Quotes page of the trade tab, where the signed-in shell lands: browsing My list and All
 * markets with a search over the catalogue, a favourite's star with its undo snackbar
 * and a one-tap buy from a row's menu that fills into a position.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class QuotesTest : AppTest() {

    /**
     * Searches the unmerged tree with substring matching, so texts inside merged rows count, and
     * it returns false rather than failing when nothing matches.
     */
    private fun shown(text: String) =
        compose.onAllNodes(hasText(text, substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun browsesMyListThenSearchesAllMarkets() {
        signIn()
        waitForText("EURUSD")
        // USOIL is not among the favourites, so My list must not show it.
        assertTrue("My list holds the favourites only", !shown("USOIL"))
        compose.onNode(hasText("All markets") and hasClickAction()).performClick()
        waitForText("Search symbols")
        // The search field is tapped to give it focus before text is typed.
        compose.onNode(hasSetTextAction()).performClick()
        compose.onNode(hasSetTextAction()).performTextInput("crude")
        waitForText("USOIL")
        // Filtering for "crude" drops EURUSD from the list; the wait allows the results to update.
        compose.waitUntil(5_000) { !shown("EURUSD") }
        compose.onNode(hasText("My list") and hasClickAction()).performClick()
        waitForText("EURUSD")
        compose.onNode(hasText("All markets") and hasClickAction()).performClick()
        // Coming back to All markets must keep the query "crude" and its filtered results.
        compose.waitUntil(5_000) { shown("crude") && shown("USOIL") && !shown("EURUSD") }
    }

    @Test
    fun removesAFavouriteAndUndoesIt() {
        val trader = Trader.register(backend)
        signInAs(trader)
        waitForText("GBPUSD")
        // Index 1 is the second star, which belongs to the GBPUSD row given the list order EURUSD,
        // GBPUSD, XAUUSD, BTCUSD.
        compose.onAllNodes(hasContentDescription("Remove from favourites"))[1].performClick()
        waitForText("GBPUSD removed from your list")
        compose.waitUntil(5_000) { trader.favourites() == listOf("EURUSD", "XAUUSD", "BTCUSD") }
        compose.onNode(hasText("Undo") and hasClickAction()).performClick()
        // Compared as a set because the undo may put GBPUSD back at a different position.
        compose.waitUntil(5_000) { trader.favourites().toSet() == setOf("EURUSD", "GBPUSD", "XAUUSD", "BTCUSD") }
        waitForText("GBPUSD")
    }

    @Test
    fun buysOneTapFromARowMenu() {
        val trader = Trader.register(backend)
        // One-tap trading is turned on before sign-in, so Buy on the symbol's sheet places the
        // order with no ticket.
        trader.settings("oneTapTrading" to true)
        signInAs(trader)
        waitForText("Demo")
        waitForText("GBPUSD")
        compose.onAllNodesWithText("GBPUSD").onFirst().performClick()
        waitForText("GBPUSD · British Pound")
        compose.onNode(hasText("Buy") and hasClickAction()).performClick()
        waitForText("position #")
        val positions = trader.call("GET", "trading-accounts/${trader.demoAccountId}/positions")!!.jsonArray
        assertEquals(1, positions.size)
        // A JsonElement's toString keeps the JSON quotes, so the side is compared with the quoted
        // "BUY".
        assertEquals("\"BUY\"", positions[0].jsonObject["side"].toString())
    }

    /**
     * Each symbol's JSON text loses its quotes, so "EURUSD" with quotes becomes EURUSD.
     */
    private fun Trader.favourites() =
        call("GET", "me/favorites")!!.jsonObject["symbols"]!!.jsonArray.map { it.toString().trim('"') }
}
