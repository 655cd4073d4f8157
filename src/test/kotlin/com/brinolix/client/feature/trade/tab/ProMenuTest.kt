/*
 * The Pro Menu page: the bar's Menu tab shows the active account's card between the
 * hub's slots, and the card's real-account request opens the real-account sheet through the
 * menu entry's saved-state flag.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import org.junit.Test

class ProMenuTest : AppTest() {

    @Test
    fun showsTheAccountCardAndRequestsARealAccount() {
        val trader = Trader.register(backend)
        signInAs(trader)
        compose.onNode(hasText("Menu") and hasClickAction()).performClick()
        waitForText("Equity")
        waitForText("Free margin")
        compose.onNode(hasText("Open real") and hasClickAction()).performScrollTo().performClick()
        waitForText("Account type")
    }
}
