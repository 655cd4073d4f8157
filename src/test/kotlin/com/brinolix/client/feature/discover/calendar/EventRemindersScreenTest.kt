/*
 * My event reminders, reached from the calendar's bell: a fresh user's reminder,
 * set on the stand-in backend beforehand, is listed and removed, and the empty list leads back to
 * the calendar.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Test
import java.time.Duration
import java.time.Instant

/**
 * Prepares the data over backend.rest before the UI starts. It registers a user and asks for
 * events from an hour ahead through the next seven days. It takes the first event's id and title,
 * and puts a 30-minute reminder on it with the user's token. The UI then signs in as that user,
 * opens the reminders list from the calendar, and checks the reminder by its title and lead time.
 */
class EventRemindersScreenTest : AppTest() {

    @Test
    fun listsTheUsersRemindersAndRemovesOne() {
        val user = backend.registerUser()
        // Starting an hour ahead keeps the chosen event from having already begun, so it can take
        // a reminder.
        val now = Instant.now().plus(Duration.ofHours(1))
        val events = backend.rest(null, "GET", "content/economic-events?from=$now&to=${now.plus(Duration.ofDays(7))}")
        // first() throws if the window holds no events, which fails the test before any UI runs.
        val event = Json.parseToJsonElement(events).jsonArray.first().jsonObject
        val id = event["id"]!!.jsonPrimitive.content
        val title = event["title"]!!.jsonPrimitive.content
        backend.rest(user.token, "PUT", "content/economic-events/$id/reminder", """{"minutesBefore":30}""")

        signIn(user.email)
        compose.onNode(hasText("Economic calendar") and hasClickAction()).performClick()
        waitForText("This week")
        // The reminders entry is matched as the first clickable node with neither text nor content
        // description, since it has no label to match on.
        val unlabelled = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
            SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
        compose.onAllNodes(unlabelled).onFirst().performClick()
        waitForText("Reminders")
        waitForText(title)
        waitForText("30 minutes before")
        compose.onNode(hasContentDescription("Remove reminder")).performClick()
        waitForText("No reminders")
        // Substring matching on the title checks that no row still shows the event once the list
        // reads empty.
        compose.waitUntil(5_000) { compose.onAllNodesWithText(title, substring = true).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasText("Browse events") and hasClickAction()).performClick()
        waitForText("This week")
    }
}
