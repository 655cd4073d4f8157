/*
 * The full market lists behind the Discover feed's "View all" links: top movers and
 * most traded, each refiltered through its chips and option sheets.
 */
package com.brinolix.client.feature.discover.movers

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import org.junit.Test

class MoversScreensTest : AppTest() {

    /**
     * openList signs in, opens the Discover tab and waits for "Gainers and losers" before it taps
     * a "View all" link. That wait keeps the link list from being read while the feed is still
     * loading. The tests pass 0 for most traded and 1 for top movers, so the order of the links on
     * the feed decides which list opens.
     */
    private fun openList(index: Int) {
        signIn()
        compose.onNode(hasText("Discover") and hasClickAction()).performClick()
        waitForText("Gainers and losers")
        compose.onAllNodes(hasText("View all") and hasClickAction())[index].performClick()
    }

    /**
     * pick opens a chip's sheet by the chip's shown text and waits for the option to appear before
     * tapping it. Each test then waits for the option's text again as the sign that the choice
     * took.
     */
    private fun pick(chip: String, option: String) {
        compose.onNode(hasText(chip) and hasClickAction()).performClick()
        waitForText(option)
        compose.onNode(hasText(option) and hasClickAction()).performClick()
    }

    /**
     * Polls for up to 5 seconds until no node shows the text. An empty match passes, so it proves
     * a row left the list, not that the list reloaded.
     */
    private fun waitUntilGone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun topMoversFollowTheDirectionAndAssetClass() {
        openList(1)
        waitForText("EUR/USD")
        // The direction is changed first and the asset class second. The later pick looks for the
        // chip "All", so it relies on the direction pick leaving that chip's label alone.
        pick("Gainers and losers", "Losers")
        waitForText("Losers")
        pick("All", "Metals")
        waitForText("Gold")
        // The check that EUR/USD is gone comes after Gold appears. A list that only gained metal
        // rows and kept the old ones would fail here.
        waitUntilGone("EUR/USD")
    }

    @Test
    fun mostTradedFollowsThePeriodAndAssetClass() {
        openList(0)
        waitForText("EUR/USD")
        // "Day" and "All" are the labels the chips show before any pick. After each pick the test
        // waits for the option's text.
        pick("Day", "Month")
        waitForText("Month")
        pick("All", "Crypto")
        waitForText("Bitcoin")
        waitUntilGone("EUR/USD")
    }
}
