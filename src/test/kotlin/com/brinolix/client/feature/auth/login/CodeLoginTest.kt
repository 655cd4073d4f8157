/*
 * Logging in with a one-time code: the code is sent to the email, a wrong code is
 * refused and cleared, the emailed one signs in.
 */
package com.brinolix.client.feature.auth.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.testing.AppTest
import org.junit.Test

class CodeLoginTest : AppTest() {

    @Test
    fun logsInWithTheEmailedCode() {
        val users = StandInUsers(backend)
        val email = users.newEmail().also { users.register(it) }
        waitForText("Log in")
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
        compose.onNode(hasText("Log in with a code instead") and hasClickAction()).performClick()
        waitForText("We'll send a one-time code to your email.")
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        compose.onNode(hasText("Send code") and hasClickAction()).performClick()
        waitForText("Enter the code we sent to a***@example.com")

        val code = backend.lastCode(email, "PASSWORDLESS_LOGIN")!!
        val codeField = compose.onNode(hasContentDescription("Verification code"))
        codeField.performTextInput(wrong(code))
        waitForText("Wrong code")
        codeField.performTextInput(code)
        waitForText("Create a passcode")
    }

    companion object {
        /** A code of the same length that is not [code]. */
        fun wrong(code: String) = code.map { '0' + (it - '0' + 1) % 10 }.joinToString("")
    }
}
