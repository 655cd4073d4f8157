/*
 * The economic calendar as the drawer opens it: its period and impact filters, and an
 * event reminder set from the bell, changed and removed in the event sheet, for a
 * fresh user of its own.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.test.espresso.Espresso
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Opens the calendar from the drawer and works its period and impact menus, then checks the result
 * by which labels remain on screen. The first test runs as the signed-in demo user. The reminder
 * test signs in with an email from backend.registerUser. Both switch from This week to Next 7 days
 * before acting. Each step waits for its text, because data and sheets arrive asynchronously.
 */
class EconomicCalendarScreenTest : AppTest() {

    @Test
    fun periodAndImpactFilterTheTimeline() {
        signIn()
        compose.onNode(hasText("Economic calendar") and hasClickAction()).performClick()
        waitForText("This week")
        compose.onNode(hasText("This week") and hasClickAction()).performClick()
        compose.onNode(hasText("Next 7 days") and hasClickAction()).performClick()
        waitForText("Medium")
        compose.onNode(hasText("Any impact") and hasClickAction()).performClick()
        // onLast takes the last clickable High, as more than one node can carry that label.
        compose.onAllNodes(hasText("High") and hasClickAction()).onLast().performClick()
        // Espresso's back press leaves the open menu before the timeline is checked.
        Espresso.pressBack()
        // With High chosen, no Medium, Low or Any impact label may remain. More than one High node
        // means High appears beyond the filter itself.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("Medium") or hasText("Low") or hasText("Any impact")).fetchSemanticsNodes().isEmpty()
        }
        assertTrue(compose.onAllNodes(hasText("High")).fetchSemanticsNodes().size > 1)
    }

    @Test
    fun reminderIsSetChangedAndRemoved() {
        signIn(backend.registerUser().email)
        compose.onNode(hasText("Economic calendar") and hasClickAction()).performClick()
        waitForText("This week")
        compose.onNode(hasText("This week") and hasClickAction()).performClick()
        compose.onNode(hasText("Next 7 days") and hasClickAction()).performClick()
        // Waits up to ten seconds for at least one bell, since events load after the period
        // changes.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasContentDescription("Add reminder")).fetchSemanticsNodes().isNotEmpty()
        }

        // The first bell may be an event that has just started, which takes no reminder.
        compose.onAllNodes(hasContentDescription("Add reminder")).onLast().performClick()
        waitForText("We'll remind you 15 minutes before")
        // After a reminder is set, the bell is found by a content description naming its lead
        // time. Tapping it opens the event sheet, where the lead time is changed.
        compose.onNode(hasContentDescription("Reminder set 15 minutes before")).performClick()
        waitForText("Event details")
        compose.onNode(hasText("30 min before") and hasClickAction()).performClick()
        waitForText("We'll remind you 30 minutes before")
        compose.onNode(hasText("No reminder") and hasClickAction()).performClick()
        waitForText("Reminder removed")
        // Substring matching catches any Reminder set description, whatever its minutes, so the
        // wait ends only when none is left.
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasContentDescription("Reminder set", substring = true)).fetchSemanticsNodes().isEmpty()
        }
    }
}
