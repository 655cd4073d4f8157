/*
 * Price alerts: the menu's list with a swiped-away alert and its undo, a new alert
 * made from the chart's "+" with its target checks, and an alert the backend triggers
 * as its price crosses, which moves to the past alerts with a vibration.
 */
package com.brinolix.client.feature.trade.alerts

import android.content.Context
import android.media.AudioManager
import android.os.VibratorManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
import com.brinolix.client.feature.trade.instrument.openCharts
import com.brinolix.client.feature.trade.instrument.openFromDrawer
import com.brinolix.client.feature.trade.instrument.screenViewModel
import com.brinolix.client.feature.trade.instrument.signInAsNewTrader
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal

class PriceAlertsTest : AppTest() {

    private fun Trader.alerts() = call("GET", "price-alerts")!!.jsonObject["items"]!!.jsonArray.map { it.jsonObject }

    private fun Trader.alert(symbol: String, condition: String, target: String) {
        call("POST", "price-alerts", """{"symbol":"$symbol","condition":"$condition","targetPrice":"$target"}""")
    }

    private fun Trader.bid(symbol: String) = BigDecimal(
        call("GET", "market/quotes?symbols=$symbol")!!.jsonArray.single().jsonObject["bid"]!!.jsonPrimitive.content,
    )

    /** Opens the "+" sheet of the EURUSD chart at [price] and its "Alert at" choice. */
    private fun newAlertFromThePlus(price: Double) {
        openCharts()
        val chart = screenViewModel<InstrumentViewModel>()
        compose.waitUntil(10_000) { chart.quote.value != null }
        compose.runOnUiThread { chart.chartCallbacks.onPlus(price) }
        compose.onNode(hasText("Alert at", substring = true) and hasClickAction()).performClick()
        waitForText("New alert · EURUSD")
    }

    private fun typeTarget(text: String) {
        val field = compose.onNode(hasSetTextAction() and hasContentDescription("Target price"))
        field.performTextClearance()
        field.performTextInput(text)
    }

    @Test
    fun deletesAnAlertAndUndoesIt() {
        val trader = signInAsNewTrader()
        trader.alert("EURUSD", "ABOVE", "1.20000")
        openFromDrawer("Price alerts")
        waitForText("ACTIVE (1)")
        compose.onAllNodes(hasText("EURUSD", substring = true) and hasClickAction()).onFirst()
            .performTouchInput { swipeLeft() }
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()
        waitForText("Alert deleted")
        compose.waitUntil(10_000) { trader.alerts().isEmpty() }
        compose.onNode(hasText("Undo") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { trader.alerts().size == 1 }
        assertEquals("1.20000", trader.alerts().single()["targetPrice"]!!.jsonPrimitive.content)
        waitForText("ACTIVE (1)")
    }

    @Test
    fun createsAnAlertFromTheChartsPlus() {
        val trader = signInAsNewTrader()
        newAlertFromThePlus(1.2)
        compose.onNode(hasText("Create alert") and hasClickAction() and isEnabled()).performClick()
        waitForText("Alert created for EURUSD")
        val alert = trader.alerts().single()
        assertEquals("ABOVE", alert["condition"]!!.jsonPrimitive.content)
        assertEquals("1.20000", alert["targetPrice"]!!.jsonPrimitive.content)
    }

    @Test
    fun checksTheTargetBeforeCreating() {
        signInAsNewTrader()
        newAlertFromThePlus(1.2)
        typeTarget("1.200001")
        waitForText("Use at most 5 decimal places")
        compose.onNode(hasText("Create alert") and hasClickAction() and isNotEnabled()).assertExists()
        // Above a price it is already over.
        typeTarget("1.0")
        waitForText("The price is already past this level")
    }

    @Test
    fun triggersAnAlertWhenThePriceCrossesIt() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The phone is on vibrate: by default the app vibrates only then.
        context.getSystemService(AudioManager::class.java)!!.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        val trader = signInAsNewTrader()
        // The screen's own load is done first: a list fetched while the alert triggers would put it back to active.
        openFromDrawer("Price alerts")
        waitForText("No price alerts")
        val bid = trader.bid("XAUUSD")
        // Far enough above the bid that the market's own walk doesn't cross it first.
        trader.alert("XAUUSD", "ABOVE", (bid + BigDecimal("5.00")).toPlainString())
        backend.setPrice("XAUUSD", bid.toDouble() + 10.0)
        waitForText("PAST ALERTS")
        // The app vibrates just after the list changes.
        val vibrator = context.getSystemService(VibratorManager::class.java)!!.defaultVibrator
        compose.waitUntil(5_000) { shadowOf(vibrator).pattern != null }
        assertArrayEquals(longArrayOf(0, 60, 80, 60, 80, 60), shadowOf(vibrator).pattern)
    }
}
