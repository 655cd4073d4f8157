/*
 * A new support ticket: subject and message are required; with a category and an
 * attached photo the ticket is opened and its thread shown, where support's first answer arrives.
 */
package com.brinolix.client.feature.profile.support

import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.pickFile
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.tempFile
import com.brinolix.client.feature.profile.typeInto
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Assert.assertTrue
import org.junit.Test

class NewTicketTest : AppTest() {

    @Test
    fun opensATicketWithAnAttachment() {
        signInAsNewUser()
        openFromDrawer("Support tickets")
        waitForText("Your support tickets will appear here.")
        tap("New ticket")
        waitForText("Subject")
        tap("Send")
        waitForText("Required")

        typeInto("Subject", "Login trouble")
        tap("Technical")
        typeInto("Message", "The app logs me out.")
        tap("Attach photo")
        pickFile(tempFile("screen.png", 2_000), "image/png")
        waitForText("screen.png")
        tap("Send")

        waitForText("Reply")
        listOf("Login trouble", "The app logs me out.", "screen.png").forEach { assertTrue(it, shows(it)) }
        waitForText("thanks for contacting us")
    }
}
