/*
 * The support inbox: the user's tickets are listed newest first, twenty a page, the
 * next page loading when the list is scrolled to its end; the live-chat card and the support
 * contacts show above them.
 */
package com.brinolix.client.feature.profile.support

import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import org.junit.Test

class SupportTicketsTest : AppTest() {

    @Test
    fun listsTheTicketsPageByPage() {
        val user = backend.registerUser()
        for (n in 1..21) {
            val ticket = backend.rest(user.token, "POST", "support/tickets",
                """{"subject":"Question $n","category":"OTHER","message":"Help $n"}""")
            backend.rest(user.token, "POST", "support/tickets/${Regex("\"id\":\"([^\"]+)\"").find(ticket)!!.groupValues[1]}/close")
        }
        signIn(user.email)
        openFromDrawer("Support tickets")
        waitForText("Chat with support")
        waitForText("support@example.com")
        waitForText("Question 21")

        compose.waitUntil(20_000) {
            compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("Question ", substring = true))).performTouchInput { swipeUp() }
            shows("Question 1")
        }
    }
}
