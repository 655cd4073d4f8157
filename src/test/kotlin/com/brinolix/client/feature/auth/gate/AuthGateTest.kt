/*
 * The startup gate beyond the first screen StartTest shows: a session that ends on the
 * server takes the app back to the signed-out flow, which tells why on Welcome and Login until
 * dismissed.
 */
package com.brinolix.client.feature.auth.gate

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.feature.auth.awayFor
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import org.junit.Assert.assertTrue
import org.junit.Test

class AuthGateTest : AppTest() {

    @Test
    fun sessionRevokedElsewhereSignsOutWithItsNotice() {
        val users = StandInUsers(backend)
        val email = users.newEmail()
        val otherDevice = users.register(email)
        signIn(email, StandInUsers.PASSWORD)
        waitForText("Quotes")

        users.logOutEverywhere(otherDevice)
        // Coming back to the app re-reads the account; the socket's close (revoked) or the refused
        // token refresh (expired) ends the session, whichever comes first.
        awayFor(minutes = 0)
        val notice = Regex("You were logged out from another device.|Your session has expired.*")
        compose.waitUntil(10_000) { compose.shownTexts().any(notice::matches) }
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
        waitForText("Forgot password?")
        assertTrue(compose.shownTexts().any(notice::matches))
        compose.onNode(hasContentDescription("Dismiss")).performClick()
        compose.waitUntil(5_000) { compose.shownTexts().none(notice::matches) }
    }
}
