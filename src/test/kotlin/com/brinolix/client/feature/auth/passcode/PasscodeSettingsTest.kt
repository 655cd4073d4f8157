/*
 * Passcode settings, reached from Menu → Security: changing the passcode asks for the
 * current one first, and the new one then unlocks the app; biometric unlock is turned on from the
 * same screen.
 */
package com.brinolix.client.feature.auth.passcode

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.brinolix.client.feature.auth.awayFor
import com.brinolix.client.feature.auth.tapPad
import com.brinolix.client.testing.AppTest
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Starts signed in, walks the settings screens by their labels, and installs
 * BiometricPromptStandIn in place of the system prompt so the test can poll its showing flag and
 * call succeed. The steps depend on their order. The change stores 369147, and the five-minute
 * absence then locks the app so that code is what unlocks it. Biometric unlock is turned on only
 * after that unlock.
 */
@Config(shadows = [BiometricPromptStandIn::class])
class PasscodeSettingsTest : AppTest() {

    /**
     * Takes the first of what may be several clickable nodes with the label, where onNode would
     * fail on more than one match.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    @Test
    fun changesThePasscodeAndTurnsOnBiometrics() {
        signIn()
        tap("Menu")
        waitForText("Security")
        compose.onAllNodes(hasText("Security") and hasClickAction())[0].performScrollTo().performClick()
        waitForText("Change or turn off")
        tap("Change or turn off")
        waitForText("You're logged out after 5 wrong attempts.")
        tap("Change passcode")
        waitForText("Enter your current passcode")
        tapPad("147258")
        // One wrong entry leaves four of the five attempts the previous screen warned about.
        waitForText("Wrong passcode. 4 attempts left.")
        tapPad(PASSCODE)
        waitForText("Enter a new passcode")
        tapPad("369147")
        waitForText("Repeat your passcode")
        tapPad("369147")
        waitForText("Biometric unlock")

        awayFor(minutes = 5)
        waitForText("Enter passcode")
        tapPad("369147")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Enter passcode").fetchSemanticsNodes().isEmpty() }

        tap("Biometric unlock")
        compose.waitUntil(10_000) { compose.waitForIdle(); BiometricPromptStandIn.showing }
        BiometricPromptStandIn.succeed()
        waitForText("Biometric unlock is on")
    }
}
