/*
 * A ticket thread: opening it shows the messages and marks support's replies read; a
 * reply needs text and is sent, support's answer arrives live on the `support` channel, and the ticket can be
 * closed, after which only a new ticket is offered.
 */
package com.brinolix.client.feature.profile.support

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher.Companion.keyNotDefined
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.typeInto
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.tap
import org.junit.Test

class TicketThreadTest : AppTest() {

    @Test
    fun readsRepliesAndClosesATicket() {
        val user = backend.registerUser()
        backend.rest(user.token, "POST", "support/tickets",
            """{"subject":"Card declined","category":"FUNDS","message":"My card fails."}""")
        compose.waitUntil(10_000) { "\"count\":1" in backend.rest(user.token, "GET", "support/unread-count") }
        signIn(user.email)
        openFromDrawer("Support tickets")
        tap("Card declined")
        waitForText("thanks for contacting us")
        compose.waitUntil(10_000) { "\"count\":0" in backend.rest(user.token, "GET", "support/unread-count") }

        val send = compose.onAllNodesWithContentDescription("Send").onFirst()
        send.assertIsNotEnabled()
        typeInto("Reply", "It still fails.")
        send.performClick()
        waitForText("It still fails.")
        waitForText("I've noted that", timeoutMillis = 15_000)

        compose.onAllNodes(hasClickAction() and keyNotDefined(SemanticsProperties.ContentDescription)
            and keyNotDefined(SemanticsProperties.Text)).onFirst().performClick()
        tap("Close ticket")
        waitForText("This ticket is closed")
    }
}
