/*
 * The push message rules the notification jobs rest on, without the app: which data messages are
 * shown, their channel, tap link and tray id, and which the user's notification settings let through.
 */
package com.brinolix.client.core.push

import com.brinolix.client.core.model.ChartColorScheme
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.SupportedLanguage
import com.brinolix.client.core.model.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PushMessageTest {

    @Test
    fun dataMessagesBecomeTrayMessagesOrNothing() {
        assertNull(PushMessage.fromData(mapOf("title" to " ", "body" to "")))
        val alert = PushMessage.fromData(mapOf("type" to "PRICE_ALERT", "body" to "EURUSD crossed 1.10", "link" to " ", "sentAt" to "x"))!!
        assertEquals(PushChannel.PRICE_ALERTS, alert.channel)
        assertEquals(PushMessage.INBOX_LINK, alert.tapLink)
        assertNull(alert.sentAtMs)
        val untyped = PushMessage.fromData(mapOf("title" to "Hi", "notificationId" to "ntf_1", "link" to "/fund"))!!
        assertEquals("SYSTEM", untyped.type)
        assertEquals(PushChannel.ACCOUNT, untyped.channel)
        assertEquals("/fund", untyped.tapLink)
        assertEquals("ntf_1".hashCode(), untyped.systemId)
        assertNotEquals(untyped.copy(notificationId = null).systemId, untyped.copy(notificationId = null, title = "Other").systemId)
    }

    @Test
    fun settingsGateTheMessagesTheyName() {
        val trade = PushMessage("TRADE", "risk.stop_out", "Stop out", "", null, null, null)
        val off = settings(trading = false, funds = false)
        assertTrue(trade.allowedBy(off))
        assertFalse(trade.copy(key = "order.filled").allowedBy(off))
        assertFalse(trade.copy(type = "FUNDS").allowedBy(off))
        assertTrue(trade.copy(type = "SECURITY").allowedBy(off))
        assertTrue(trade.copy(key = "order.filled").allowedBy(null))
    }

    private fun settings(trading: Boolean, funds: Boolean) = ClientSettingsDto(
        ThemeMode.SYSTEM, ChartColorScheme.entries[0], ChartType.entries[0], SupportedLanguage.entries[0],
        quickTrading = false, oneTapTrading = false, quickClosing = false, defaultVolume = null,
        showPendingOrdersOnChart = true, showPriceAlertsOnChart = true, soundsEnabled = true,
        notifyTrading = trading, notifyPriceAlerts = true, notifyFunds = funds, notifyNews = true,
        notifyEconomicEvents = true, emailMarketing = false,
    )
}
