/*
 * The mailbox from the start against the stand-in backend: a new user's messages with
 * the unread count in the title, a message opened (marked read, its link and Delete), and all
 * marked read.
 */
package com.brinolix.client.feature.home.notifications

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.tap
import org.junit.Test

class MailboxTest : AppTest() {

    @Test
    fun messagesOpenAreMarkedReadDeletedAndAllMarkedRead() {
        val email = backend.registerUser().email
        backend.notify(email, "SYSTEM", "Maintenance tonight", "Trading pauses at 22:00 for ten minutes.")
        backend.notify(email, "FUNDS", "Deposit received", "Your deposit is on its way.", "/fund/transactions")
        backend.notify(email, "PROMO", "Invite a friend", "Earn on their trades.", "/referrals")
        signIn(email)
        tap("Menu")
        compose.onNode(hasContentDescription("Mailbox, 3 unread") and hasClickAction()).performClick()
        waitForText("Mailbox (3)")
        tap("Deposit received", substring = true)
        waitForText("Your deposit is on its way.")
        waitForText("Mailbox (2)")
        tap("Delete")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Deposit received", substring = true)).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasContentDescription("Mark as read") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Mailbox (", substring = true)).fetchSemanticsNodes().isEmpty() }
        waitForText("Maintenance tonight")
        // The row's link opens its page over the menu.
        tap("Invite a friend", substring = true)
        tap("Open")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Maintenance tonight")).fetchSemanticsNodes().isEmpty() }
    }
}
