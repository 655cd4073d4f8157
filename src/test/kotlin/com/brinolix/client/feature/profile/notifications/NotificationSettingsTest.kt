/*
 * Notification preferences: opened from the terminal settings, each switch shows the
 * account's setting and a tap saves the new value to the account.
 */
package com.brinolix.client.feature.profile.notifications

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.inView
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.tap
import org.junit.Test

class NotificationSettingsTest : AppTest() {

    @Test
    fun savesASwitchedPreference() {
        val user = signInAsNewUser()
        openFromDrawer("Settings")
        tap("Notifications")
        waitForText("Security messages are always sent.")
        val news = compose.onNode(hasText("News") and isToggleable()).inView()
        news.assertIsOn()

        news.performClick()
        news.assertIsOff()
        compose.waitUntil(10_000) { "\"notifyNews\":false" in backend.rest(user.token, "GET", "me/settings") }
    }
}
