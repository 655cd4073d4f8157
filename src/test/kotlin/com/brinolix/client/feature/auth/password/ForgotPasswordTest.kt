/*
 * Password recovery from Login: the email carried over, the emailed code and a new
 * password checked against the rules, then back to Login with the email filled in, where the new
 * password signs in.
 */
package com.brinolix.client.feature.auth.password

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * Registers a fresh account through StandInUsers and drives the recovery screens from Login. It
 * reads the reset code with backend.lastCode under the RESET_PASSWORD kind. The email is typed on
 * Login before Forgot password? is tapped, because that is the value the recovery flow carries.
 * The code is read only once the screen confirms it was sent.
 */
class ForgotPasswordTest : AppTest() {

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * onLast takes the last clickable node with the label, since labels such as Log in can match
     * more than one node and onNode would then fail.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    @Test
    fun resetsThePasswordAndReturnsToLogin() {
        val users = StandInUsers(backend)
        val email = users.newEmail().also { users.register(it) }
        waitForText("Log in")
        tap("Log in")
        field("Email").performTextInput(email)
        tap("Forgot password?")
        waitForText("Enter your email and we'll send you a reset code.")
        tap("Send code")
        waitForText("Enter the code we sent to a***@example.com and a new password.")

        compose.onNode(hasContentDescription("Verification code")).performTextInput(backend.lastCode(email, "RESET_PASSWORD")!!)
        field("New password").performTextInput("short1")
        tap("Reset password")
        waitForText("The password doesn't meet the rules")
        // The field is found by the value typed into it, short1, and that value is replaced with a
        // password that passes the rules.
        field("short1").performTextReplacement("Renewed12345")
        tap("Reset password")
        waitForText("Password changed")

        tap("Log in")
        waitForText("Forgot password?")
        // Waiting for the email as text checks that Login came back with it filled in, so only the
        // password is typed next.
        waitForText(email)
        field("Password").performTextInput("Renewed12345")
        tap("Log in")
        waitForText("Create a passcode")
    }
}
