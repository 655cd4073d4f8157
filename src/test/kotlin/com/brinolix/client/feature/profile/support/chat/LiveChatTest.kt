/*
 * Live chat: the first message needs a topic, and then opens the chat; support's
 * read receipt, typing indicator and answer arrive live on the `support` channel. Picked files
 * the upload can't take are refused with their reason; a PDF is uploaded and sent. A message still
 * queued from an earlier day takes its place in time, under its own day.
 */
package com.brinolix.client.feature.profile.support.chat

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.feature.profile.data.OutgoingMessage
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.pickFile
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.tempFile
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.time.Instant
import java.time.ZoneOffset

/**
 * The first two tests drive the chat screen after signInAsNewUser; the third calls
 * ChatTimeline.build directly with hand-made messages and checks only the order of item keys, so
 * it needs neither sign-in nor the backend.
 */
class LiveChatTest : AppTest() {

    @Test
    fun chatsWithSupport() {
        signInAsNewUser()
        openFromDrawer("Live chat")
        waitForText("Hi! How can we help you today?")
        // The text goes in before any topic is picked, so the first Send is expected to be refused
        // with "Choose a topic first" and not sent.
        compose.onNode(hasSetTextAction()).performTextReplacement("Where is my bonus?")
        // The same handle, the first node described as "Send", is clicked again once a topic is
        // chosen, and that second click sends the message.
        val send = compose.onAllNodesWithContentDescription("Send").onFirst()
        send.performClick()
        waitForText("Choose a topic first")
        tap("Account")
        send.performClick()

        waitForText("Where is my bonus?")
        // The read receipt is a node described as "Read"; it is polled for until at least one
        // exists, for up to 10 seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Read").fetchSemanticsNodes().isNotEmpty() }
        waitForText("Alex from Support is typing")
        waitForText("thanks for contacting us about \"Live chat: account\"")
    }

    @Test
    fun refusesAttachmentsItCannotSendAndSendsAPdf() {
        signInAsNewUser()
        openFromDrawer("Live chat")
        waitForText("Hi! How can we help you today?")
        // attach opens the attach menu, chooses the PDF option and hands the file with its MIME
        // type to pickFile; a null type stands for a file whose type can't be told.
        fun attach(file: File, type: String?) {
            compose.onNodeWithContentDescription("Attach file").performClick()
            tap("PDF document")
            pickFile(file, type)
        }
        // Three bad picks come first, each expected to show its own refusal: an oversized PDF, a
        // plain-text file and a file with no MIME type.
        attach(tempFile("scan.pdf", 10_485_761), "application/pdf")
        waitForText("The file is too large")
        attach(tempFile("notes.txt", 10), "text/plain")
        waitForText("This file type is not supported")
        attach(tempFile("blob", 10), null)
        waitForText("The file could not be read")

        // The small PDF is shown by name before sending, and the topic is picked only after
        // attaching, so this first message goes out with the file.
        attach(tempFile("guide.pdf", 2_000), "application/pdf")
        waitForText("guide.pdf")
        tap("Other")
        compose.onAllNodesWithContentDescription("Send").onFirst().performClick()
        waitForText("thanks for contacting us about \"Live chat: other\"")
        // The file name must still be on screen after support answers, so the sent attachment
        // stays in the thread.
        assertTrue(shows("guide.pdf"))
    }

    @Test
    fun placesAMessageQueuedOnAnEarlierDayInTime() {
        // Each staff message's body equals its id, so timeline keys can be matched against ids
        // alone.
        fun message(id: String, createdAt: String) =
            SupportMessageDto(id = id, authorType = ActorType.STAFF, authorName = "Alex", body = id, createdAt = createdAt)
        val queued = OutgoingMessage(
            clientMessageId = "q1", body = "q1", createdAt = Instant.parse("2026-12-17T10:00:00Z").toEpochMilli(),
        )
        // The queued message's time, 10:00, falls between m1 at 09:00 the same day and m2 on the
        // next day. It therefore sits after m1 under the first day's header, keyed with a local-
        // prefix. UTC as the zone keeps the day split independent of the machine's zone.
        val timeline = ChatTimeline.build(
            listOf(message("m1", "2026-12-17T09:00:00Z"), message("m2", "2026-12-18T09:00:00Z")),
            listOf(queued), emptyMap(), ZoneOffset.UTC,
        )
        assertEquals(listOf("day-2026-12-17", "m1", "local-q1", "day-2026-12-18", "m2"), timeline.map { it.key })
    }
}
