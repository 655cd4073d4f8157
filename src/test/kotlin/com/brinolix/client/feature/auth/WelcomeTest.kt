/*
 * The welcome hub, the start of the signed-out flow: its two ways on, to sign-up and to
 * log-in, and back again.
 */
package com.brinolix.client.feature.auth

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import org.junit.Test

class WelcomeTest : AppTest() {

    private fun back() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun leadsToSignUpAndToLogIn() {
        waitForText("Create account")
        compose.onNode(hasText("Create account") and hasClickAction()).performClick()
        waitForText("Step 1 of 3")
        back()
        waitForText("Trade the world's markets from your phone")
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
        waitForText("Forgot password?")
    }
}
