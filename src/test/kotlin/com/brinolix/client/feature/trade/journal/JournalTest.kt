/*
 * The trade journal from the menu: an order sent from the chart's lot card is written
 * to it by the trade activity log, and the level filter and clearing work on what it shows.
 */
package com.brinolix.client.feature.trade.journal

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.instrument.buyFromTheLotCard
import com.brinolix.client.feature.trade.instrument.openCharts
import com.brinolix.client.feature.trade.instrument.openFromDrawer
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * One test checks entries written by a trade, and the other checks entries the app writes itself.
 */
class JournalTest : AppTest() {

    /**
     * Matching exact text together with a click action picks the button or chip, not a plain label
     * with the same words.
     */
    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /**
     * Matches by substring and waits up to 10 seconds until no node contains the text.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun journalsAnOrderFromTheChart() {
        val trader = signInAsNewTrader()
        // The setting is stored for the trader before the Charts tab opens, so the screen loads
        // with it already in place.
        trader.settings("oneTapTrading" to true)
        openCharts()
        buyFromTheLotCard()
        waitForText("Buy 0.10 EURUSD at")
        openFromDrawer("Journal")
        // An order leaves two entries, one when it is sent and one when it fills, and both must be
        // shown.
        waitForText("Market order Buy 0.10 EURUSD sent")
        waitForText("Market order Buy 0.10 EURUSD filled at")
    }

    @Test
    fun filtersByLevelAndClears() {
        // Uses the plain sign-in without a new trader: the connection entry this test filters
        // comes from the app, not from a trade.
        signIn()
        openFromDrawer("Journal")
        waitForText("Connected to the trading server")
        // The connection entry is not a warning, so filtering by Warnings leaves the list empty.
        tap("Warnings")
        waitForText("The journal is empty")
        tap("Info")
        waitForText("Connected to the trading server")
        // The toolbar icon is found by its description, and the text button tapped next confirms
        // the clearing; both taps are needed.
        compose.onNode(hasContentDescription("Clear journal") and hasClickAction()).performClick()
        tap("Clear journal")
        gone("Connected to the trading server")
        waitForText("The journal is empty")
    }
}
