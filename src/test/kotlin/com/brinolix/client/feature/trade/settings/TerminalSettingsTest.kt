/*
 * The terminal settings page from the Pro menu: one-tap trading turned on through its
 * acknowledgement and kept by the server's client settings, the Trade tab's label switched from
 * the open P/L to the balance on this device, and the default volume checked, kept by the server
 * and taken by a new order ticket.
 */
package com.brinolix.client.feature.trade.settings

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.children
import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.IdlingResource
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.instrument.openFromDrawer
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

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

        // The default volume: a malformed size keeps Save off; a valid one is kept by the server.
        withDialogsLaidOut {
            compose.onNode(hasText("Default volume") and hasClickAction()).performScrollTo().performClick()
            val size = compose.onNode(hasSetTextAction() and hasText("Lots"))
            size.performTextReplacement("0.0.7")
            waitForText("Enter a valid size")
            compose.onNode(hasText("Save") and isNotEnabled()).assertExists()
            size.performTextReplacement("0.23")
            compose.onNode(hasText("Save") and isEnabled()).performClick()
            compose.waitUntil(5_000) { trader.setting("defaultVolume") == "0.23" }
        }
        // A new order ticket starts at that size.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        openFromDrawer("New order")
        waitForText("Market execution")
        compose.onNode(hasContentDescription("Volume") and hasText("0.23")).assertExists()
    }

    /**
     * Runs [block] with dialogs laid out as their draw would lay them out. The trade-size dialog's
     * endless wait is Robolectric's alone: Robolectric draws no window, and Compose places a changed
     * node again on its window's next draw. The dialog's text field writes its text layout whenever it
     * is measured, and the field's scroll reads it while placing, so after each layout pass the field
     * waits to be placed again; Compose's test idling then asks the window for a new layout pass, which
     * measures the dialog's window at two widths (the platform's dialog sizing), writes the text layout
     * again, and so on without end. On a device the draw places the field without measuring again.
     */
    private fun withDialogsLaidOut(block: () -> Unit) {
        fun roots(view: View): List<ViewRootForTest> =
            listOfNotNull(view as? ViewRootForTest) + ((view as? ViewGroup)?.children?.flatMap { roots(it) }.orEmpty())
        val draw = object : IdlingResource {
            override fun getName() = "dialog draw"
            override fun isIdleNow(): Boolean {
                val window = ShadowDialog.getLatestDialog()?.window ?: return true
                roots(window.decorView).filter { it.hasPendingMeasureOrLayout }.forEach { it.measureAndLayoutForTest() }
                return true
            }
            override fun registerIdleTransitionCallback(callback: IdlingResource.ResourceCallback?) = Unit
        }
        IdlingRegistry.getInstance().register(draw)
        try {
            block()
        } finally {
            IdlingRegistry.getInstance().unregister(draw)
        }
    }
}
