/*
 * The security centre: the user's sessions are listed with this device first; another
 * session can be logged out, and "Log out other devices" ends every session, signing this device
 * out too.
 */
package com.brinolix.client.feature.profile.security

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.tap
import org.junit.Assert.assertTrue
import org.junit.Test

class SecurityTest : AppTest() {

    @Test
    fun logsOutAnotherSessionThenEverywhere() {
        val user = backend.registerUser()
        signIn(user.email)
        openFromDrawer("Security")
        waitForText("This device")
        waitForText("Unknown device")

        compose.onAllNodes(hasText("Log out") and hasClickAction())[0].performClick()
        compose.waitUntil(10_000) { !shows("Unknown device") }
        assertTrue(runCatching { backend.rest(user.token, "GET", "me") }.isFailure)

        tap("Log out other devices")
        compose.onAllNodes(hasText("Log out other devices") and hasClickAction()).onLast().performClick()
        waitForText("Log in")
    }
}
