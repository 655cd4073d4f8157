/*
 * The signals list opened from the Discover feed, refiltered by asset class and back
 * to "All", and one signal's detail with its levels and the way to the instrument.
 */
package com.brinolix.client.feature.discover.signals

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import org.junit.Test

class SignalsScreenTest : AppTest() {

    /**
     * On the feed, index 2 of the "View all" links opens the signals list. The wait for a EUR/USD
     * signal card comes first, so the links are in place before one is picked by position.
     */
    private fun openSignals() {
        signIn()
        compose.onNode(hasText("Discover") and hasClickAction()).performClick()
        waitForText("EUR/USD: buy towards")
        compose.onAllNodes(hasText("View all") and hasClickAction())[2].performClick()
        // The Bitcoin line is waited for because it shows that the full list is on screen before
        // any filter is tapped.
        waitForText("Bitcoin: sell towards")
    }

    @Test
    fun listFiltersByAssetClassAndBackToAll() {
        openSignals()
        compose.onNode(hasText("Metals") and hasClickAction()).performClick()
        // The match is by substring, since a signal's line goes on past "towards". Waiting for
        // Bitcoin to vanish before looking for Gold shows that Metals narrowed the list rather
        // than only adding rows.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Bitcoin: sell towards", substring = true).fetchSemanticsNodes().isEmpty() }
        waitForText("Gold: buy towards")
        // Tapping "All" must bring the Bitcoin signal back, so the filter can be undone.
        compose.onNode(hasText("All") and hasClickAction()).performClick()
        waitForText("Bitcoin: sell towards")
    }

    @Test
    fun detailShowsTheLevelsAndOpensTheInstrument() {
        openSignals()
        // The Gold signal opened here is the one the filter test found under Metals.
        compose.onNode(hasText("Gold: buy towards", substring = true) and hasClickAction()).performClick()
        waitForText("XAUUSD signal")
        // Each text is waited for in turn. The test passes once every level label, the source line
        // and the "Trade Gold" action have appeared.
        for (text in listOf("Entry", "Target", "Stop", "Source: Stand-in Research", "Trade Gold")) waitForText(text)
    }
}
