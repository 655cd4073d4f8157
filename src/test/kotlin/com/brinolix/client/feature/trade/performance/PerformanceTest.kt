/*
 * Performance statistics: a trade closed on the trader's demo account shows in the
 * period's summary and in the calendar, whose day opens the day's closed trade.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.feature.trade.instrument.openFromDrawer
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class PerformanceTest : AppTest() {

    @Test
    fun showsAClosedTradeInTheSummaryAndItsDay() {
        val trader = signInAsNewTrader()
        val position = trader.order("EURUSD", "BUY")["position"]!!.jsonObject["id"]!!.jsonPrimitive.content
        trader.call("POST", "trading-accounts/${trader.demoAccountId}/positions/$position/close", "{}")
        openFromDrawer("Performance")
        waitForText("NET RESULT")
        val summary = compose.shownTexts()
        assertEquals("1", summary[summary.indexOf("TRADES") + 1])
        val day = hasContentDescription("1 trade", substring = true) and hasClickAction()
        compose.waitUntil(10_000) { compose.onAllNodes(day).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(day).onFirst().performScrollTo().performClick()
        // The day's sheet: its count and result, then the trade with its open and close prices.
        waitForText("1 trade · ")
        compose.waitUntil(5_000) { compose.shownTexts().any { Regex("""1\.\d{5} → 1\.\d{5}""").matches(it) } }
    }
}
