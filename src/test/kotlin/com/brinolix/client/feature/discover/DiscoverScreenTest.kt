/*
 * The Discover feed as the drawer opens it for the signed-in demo user: every
 * section loads from the stand-in backend on its own, and the news chips refilter the news rows.
 */
package com.brinolix.client.feature.discover

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * Signs in, opens Discover and waits for text from separate feed sections, then scrolls the feed
 * to rows further down. The feed is found as the one node that both accepts scroll-to-node and
 * defines a vertical scroll range. This tells it apart from scrollers that define no vertical
 * range. The same node is reused after the chip tap.
 */
class DiscoverScreenTest : AppTest() {

    @Test
    fun feedShowsEverySectionAndNewsChipsRefilter() {
        signIn()
        compose.onNode(hasText("Discover") and hasClickAction()).performClick()
        waitForText("% buy")
        waitForText("Gainers and losers")
        waitForText("EUR/USD: buy towards")
        val feed = compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
        feed.performScrollToNode(hasText("EUR/USD: the range holds, for now"))
        feed.performScrollToNode(hasText("Dollar steadies ahead of inflation data"))

        // onLast takes the last clickable Metals node when more than one carries the label.
        compose.onAllNodes(hasText("Metals") and hasClickAction()).onLast().performClick()
        waitForText("Gold holds near record as yields ease")
        // Waiting for the dollar row to disappear checks that the chip removed rows, not only that
        // it added a metals one.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("Dollar steadies ahead of inflation data").fetchSemanticsNodes().isEmpty()
        }
        // Reaching the notice shows the refiltered feed still scrolls to its end.
        feed.performScrollToNode(hasText("For information only. Not investment advice."))
    }
}
