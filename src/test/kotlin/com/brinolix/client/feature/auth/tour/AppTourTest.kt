/*
 * The app tour: offered on the first signed-in landing, it walks its eight coach marks
 * across the Quotes and Menu screens and is done; the menu's "App tour" runs it again, and closing
 * it early asks first.
 */
package com.brinolix.client.feature.auth.tour

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.testing.AppTest
import org.junit.Test

class AppTourTest : AppTest() {

    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    private fun waitUntilGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    @Test
    fun firstLandingOffersTheTourAndTheMenuReplaysIt() {
        logIn()
        enterPasscode(PASSCODE)
        waitForText("Repeat your passcode")
        enterPasscode(PASSCODE)
        waitForText("Use biometric unlock?")
        tap("Not now")
        waitForText("Take a one-minute tour of the app.")
        tap("Start tour")
        waitForText("1 / 8")
        for (step in 2..8) {
            tap("Next")
            waitForText("$step / 8")
            if (step == 6) waitForText("Your balance, equity and margin are always shown here.")
        }
        waitForText("All set")
        tap("Done")
        waitUntilGone("8 / 8")

        compose.onAllNodes(hasText("App tour") and hasClickAction())[0].performScrollTo().performClick()
        waitForText("1 / 8")
        compose.onNode(hasContentDescription("Close")).performClick()
        waitForText("Skip the tour?")
        tap("End tour")
        waitUntilGone("1 / 8")
    }
}
