/*
 * The news list opened from the Discover feed and narrowed by a title search, and the
 * reader opened from the feed's analysis carousel.
 */
package com.brinolix.client.feature.discover.articles

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * Both tests sign in and open Discover, then wait for Gainers and losers as the sign that the feed
 * has loaded. They find the feed as the node with a scroll-to-node action and a vertical scroll
 * range. One scrolls to News, taps its View all and types into the search box. The other waits for
 * an analysis card to arrive and opens the reader from it.
 */
class ArticlesScreenTest : AppTest() {

    @Test
    fun searchNarrowsTheNews() {
        signIn()
        compose.onNode(hasText("Discover") and hasClickAction()).performClick()
        waitForText("Gainers and losers")
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText("News"))
        // onLast picks the last clickable View all when more than one section offers one.
        compose.onAllNodes(hasText("View all") and hasClickAction()).onLast().performClick()
        waitForText("Search titles")
        waitForText("Oil slips as inventories build")

        // onNode requires a single match, so the search box is taken as the one editable node on
        // this screen.
        compose.onNode(hasSetTextAction()).performTextInput("gold")
        // The oil row must disappear, so the wait checks that the search narrowed the list and did
        // not merely add the gold row.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Oil slips as inventories build").fetchSemanticsNodes().isEmpty() }
        waitForText("Gold holds near record as yields ease")
    }

    @Test
    fun readerShowsTheArticle() {
        signIn()
        compose.onNode(hasText("Discover") and hasClickAction()).performClick()
        waitForText("Gainers and losers")
        // The feed's analysis carousel comes in after its market sections.
        compose.waitUntil(10_000) {
            // performScrollToNode throws while the card is not yet in the feed. runCatching turns
            // each failed try into false, and waitUntil retries for up to ten seconds.
            runCatching {
                compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
                    .performScrollToNode(hasText("US 500 weekly outlook"))
            }.isSuccess
        }
        compose.onNode(hasText("US 500 weekly outlook") and hasClickAction()).performClick()
        for (text in listOf("Prices moved on the latest data", "Market desk", "Instruments in this article", "US500")) {
            waitForText(text)
        }
    }
}
