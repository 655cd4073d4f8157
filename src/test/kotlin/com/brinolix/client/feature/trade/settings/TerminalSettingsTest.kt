/*
 * The terminal settings page from the Pro menu (TRADE-23): one-tap trading turned on through its
 * acknowledgement and kept by the server's client settings, and the Trade tab's label switched
 * from the open P/L to the balance on this device.
 */
package com.brinolix.client.feature.trade.settings

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test

class TerminalSettingsTest : AppTest() {

    private fun Trader.setting(key: String) = call("GET", "me/settings")!!.jsonObject[key]!!.jsonPrimitive.content

    @Test
    fun turnsOnOneTapAndSwitchesTheTradeTabLabel() {
        val trader = Trader.register(backend)
        trader.order("EURUSD", "BUY")
        signInAs(trader)
        compose.onNode(hasText("Menu") and hasClickAction()).performClick()
        waitForText("Getting started")
        compose.onAllNodes(hasText("Settings") and hasClickAction())[0].performScrollTo().performClick()
        waitForText("One-tap trading")

        compose.onNode(hasText("One-tap trading") and hasClickAction()).performClick()
        compose.onNode(hasText("Turn on") and isNotEnabled()).assertExists()
        compose.onNode(isToggleable() and hasText("I understand")).performClick()
        compose.onNode(hasText("Turn on") and isEnabled()).performClick()
        compose.waitUntil(5_000) { trader.setting("oneTapTrading") == "true" }

        // The Trade tab's figure follows the label setting: the open position's P/L, then the balance.
        compose.onNode(hasContentDescription("Trade, profit", substring = true)).assertExists()
        compose.onNode(hasText("Trade tab label") and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasText("Balance") and hasClickAction()).performClick()
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasContentDescription("Trade, balance 10,000.00")).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
