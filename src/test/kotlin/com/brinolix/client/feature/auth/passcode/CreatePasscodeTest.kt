/*
 * Creating the app's passcode on the first sign-in: the pad keeps the window out of
 * screenshots, a too simple code and a repeat that doesn't match are refused, then biometric unlock
 * is turned on and later opens the locked app.
 */
package com.brinolix.client.feature.auth.passcode

import android.view.WindowManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.auth.awayFor
import com.brinolix.client.testing.AppTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(shadows = [BiometricPromptStandIn::class])
class CreatePasscodeTest : AppTest() {

    private fun waitForPrompt() = compose.waitUntil(10_000) { compose.waitForIdle(); BiometricPromptStandIn.showing }

    @Test
    fun refusesWeakOrUnmatchedCodesThenEnrolsBiometrics() {
        logIn()
        enterPasscode("345678")
        waitForText("This passcode is too easy to guess")
        assertTrue(compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        enterPasscode(PASSCODE)
        waitForText("Repeat your passcode")
        enterPasscode("258037")
        waitForText("Passcodes don't match")
        enterPasscode(PASSCODE)
        waitForText("Repeat your passcode")
        enterPasscode(PASSCODE)
        waitForText("Use biometric unlock?")
        compose.onNode(hasText("Turn on") and hasClickAction()).performClick()
        waitForPrompt()
        BiometricPromptStandIn.succeed()
        waitForText("Start tour")
        compose.onNode(hasText("Skip") and hasClickAction()).performClick()

        awayFor(minutes = 5)
        waitForText("Enter passcode")
        waitForPrompt()
        BiometricPromptStandIn.succeed()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Enter passcode").fetchSemanticsNodes().isEmpty() }
    }
}
