/*
 * The practice trade over the shell: offered on a new demo account, its intro opens the
 * symbol's chart at the Sell-or-buy step, leaving the chart pauses it and Continue goes back there.
 */
package com.brinolix.client.feature.trade.tutorial

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.testing.AppTest
import org.junit.Test

class PracticeTest : AppTest() {

    @Test
    fun startsFromTheOfferPausesOffTheChartAndResumes() {
        val trader = Trader.register(backend)
        signIn(trader.email)
        waitForText("Try a practice trade?")
        compose.onNode(hasText("Start") and hasClickAction()).performClick()
        waitForText("Let's place a practice trade on EURUSD")
        waitForText("1 / 9")
        compose.onNode(hasText("Open EURUSD") and hasClickAction()).performClick()
        waitForText("Sell or buy")
        waitForText("2 / 9")

        compose.onNode(hasText("Quotes") and hasClickAction()).performClick()
        waitForText("Practice paused · step 2 of 9")
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        waitForText("Sell or buy")
    }
}
