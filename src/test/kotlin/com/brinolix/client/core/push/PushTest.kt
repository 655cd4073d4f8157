/*
 * Push from the start against the stand-in backend, with Firebase off as in this build: the
 * messaging service driven as the system drives it (a new token, a data message), the tray read
 * through Robolectric's notification manager. Covers token registration, a message
 * shown and its tap routed, local notifications from realtime events, the
 * permission soft prompt and the push status in settings.
 */
package com.brinolix.client.core.push

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.tap
import com.brinolix.client.ui.deliver
import com.brinolix.client.ui.eventually
import com.brinolix.client.ui.logOut
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class PushTest : AppTest() {

    private val app get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val tray get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun service() = Robolectric.buildService(TxMessagingService::class.java).create().get()

    private fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    /** The app leaves the screen: the activity stops and, 700 ms later, the process lifecycle follows. */
    private fun toBackground() {
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        check(!ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))
    }

    private fun Notification.title() = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()

    @Test
    fun newTokenIsRegisteredAndTheDeviceRemovedOnLogOut() {
        val email = backend.registerUser().email
        signIn(email)
        service().onNewToken("fcm-token-1")
        eventually { backend.pushTokens(email).containsValue("fcm-token-1") }
        logOut()
        eventually { backend.pushTokens(email).isEmpty() }
    }

    @Test
    fun messageShowsOnlyInTheBackgroundAndItsTapOpensTheMailboxMarkedRead() {
        val email = backend.registerUser().email
        val id = backend.notify(email, "FUNDS", "Deposit received", "Your deposit is on its way.")
        signIn(email)
        allowNotifications()
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(
            mapOf("type" to "FUNDS", "title" to " Deposit received ", "body" to "Your deposit is on its way.", "notificationId" to id),
        ).build()
        service().onMessageReceived(message)
        assertEquals(0, tray.size())
        toBackground()
        service().onMessageReceived(message)
        val shown = tray.allNotifications.single()
        assertEquals("Deposit received", shown.title())
        assertEquals(PushChannel.ACCOUNT.id, shown.channelId)
        // The tap relaunches the app with the message's link (none: the mailbox) and id.
        val tap = shadowOf(shown.contentIntent).savedIntent
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        deliver(tap)
        waitForText("Deposit received")
        // Opening the link marks the message read.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Mailbox (", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun realtimeEventsShowAsLocalNotificationsWhilePushIsOff() {
        val email = backend.registerUser().email
        signIn(email)
        allowNotifications()
        toBackground()
        backend.notify(email, "SYSTEM", "Maintenance tonight", "Trading pauses at 22:00 for ten minutes.")
        eventually { tray.allNotifications.any { it.title() == "Maintenance tonight" } }
    }

    @Test
    fun softPromptAsksOnceForNotifications() {
        // A new install on Android 13+: notifications are off until the user allows them.
        tray.setNotificationsEnabled(false)
        shadowOf(compose.activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        signIn()
        // The sheet waits 1.5 s (on the test's clock, which waitUntil moves on) after the gate opens.
        waitForText("Turn on notifications?")
        tap("Not now")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Turn on notifications?")).fetchSemanticsNodes().isEmpty() }
        // Asked once: the recreated screen doesn't ask again, however long it waits.
        compose.activityRule.scenario.recreate()
        waitForText("Quotes")
        compose.mainClock.advanceTimeBy(5_000)
        assertTrue(compose.onAllNodes(hasText("Turn on notifications?")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun settingsShowThePushStatusOfThisDevice() {
        signIn()
        tap("Menu")
        tap("Settings")
        tap("Choose what we tell you about", substring = true)
        for (text in listOf("ON THIS DEVICE", "Notifications are off on this device", "Push notifications are not set up in this build.")) {
            waitForText(text)
        }
        // Allowed in the system settings, the channels read On once the screen is back.
        allowNotifications()
        compose.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Notifications are off on this device")).fetchSemanticsNodes().isEmpty() }
        waitForText("On")
    }
}
