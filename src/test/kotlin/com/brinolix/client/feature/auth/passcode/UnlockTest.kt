/*
 * Unlocking the app: five minutes away lock it, fewer don't; a wrong passcode counts
 * down, the right one opens the shell again. Five wrong passcodes or "Forgot passcode?" sign out
 * with their notice and wipe the passcode, so the next sign-in asks for a new one.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.auth.awayFor
import com.brinolix.client.feature.auth.tapPad
import com.brinolix.client.testing.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test

class UnlockTest : AppTest() {

    private fun locked() = compose.onAllNodesWithText("Enter passcode").fetchSemanticsNodes().isNotEmpty()

    @Test
    fun locksAfterFiveMinutesAwayAndOpensWithThePasscode() {
        signIn()
        awayFor(minutes = 4)
        assertTrue(!locked())
        awayFor(minutes = 5)
        waitForText("Enter passcode")
        tapPad("147258")
        waitForText("Wrong passcode. 4 attempts left.")
        tapPad(PASSCODE)
        compose.waitUntil(10_000) { !locked() }
        waitForText("Quotes")
    }

    @Test
    fun fiveWrongPasscodesSignOutAndWipeIt() {
        signIn()
        awayFor(minutes = 5)
        for (left in 4 downTo 1) {
            tapPad("147258")
            waitForText("Wrong passcode. $left attempts left.")
        }
        tapPad("147258")
        waitForText("Too many wrong passcodes. Please log in again.")
        logIn()
    }

    @Test
    fun forgotPasscodeSignsOutAndWipesIt() {
        signIn()
        awayFor(minutes = 5)
        compose.onNode(hasText("Forgot passcode?") and hasClickAction()).performClick()
        waitForText("Forgot your passcode?")
        compose.onAllNodes(hasText("Log out") and hasClickAction()).onLast().performClick()
        waitForText("Your passcode was reset. Please log in again.")
        logIn()
    }
}
