/*
 * An instrument's insights, opened from the chart's top bar: its sections filled from
 * the stand-in backend (rating, sentiment, signals, events, news, related instruments), and an
 * event reminder set and removed from its bell.
 */
package com.brinolix.client.feature.trade.instrument.insights

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.feature.trade.instrument.openCharts
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * Waits on the sheet's sections one after another, then works the reminder bells through two
 * reusable matchers.
 */
class InsightsSheetTest : AppTest() {

    @Test
    fun showsTheSectionsAndSetsAndRemovesAReminder() {
        signInAsNewTrader()
        openCharts()
        compose.onNode(hasContentDescription("Insights") and hasClickAction()).performClick()
        // The rating section shows one of these labels, so the wait passes on whichever one the
        // backend's data yields, and it allows 20 seconds for every section to load.
        val verdicts = listOf("Strong sell", "Sell", "Neutral", "Buy", "Strong buy", "Not enough data")
        compose.waitUntil(20_000) { verdicts.any { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } }
        waitForText("% buy")
        waitForText("EUR/USD: buy towards")
        waitForText("Dollar steadies ahead of inflation data")
        waitForText("British Pound vs US Dollar")

        val set = hasContentDescription("Set reminder") and hasClickAction()
        val remove = hasContentDescription("Remove reminder") and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(set).fetchSemanticsNodes().isNotEmpty() }
        // Several events can carry a bell, so the first one is taken. It is scrolled to before the
        // tap because it may sit below the visible part of the sheet.
        compose.onAllNodes(set).onFirst().performScrollTo().performClick()
        // Exactly one "Remove reminder" must appear, which shows that only the tapped event
        // changed.
        compose.waitUntil(10_000) { compose.onAllNodes(remove).fetchSemanticsNodes().size == 1 }
        compose.onNode(remove).performScrollTo().performClick()
        // Once removed, no event may still offer "Remove reminder".
        compose.waitUntil(10_000) { compose.onAllNodes(remove).fetchSemanticsNodes().isEmpty() }
    }
}
