/*
 * The two-step verification challenge after a password sign-in of an account that has it
 * on: where the code went, a wrong code refused, the right one signing in.
 */
package com.brinolix.client.feature.auth.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.feature.auth.login.CodeLoginTest.Companion.wrong
import com.brinolix.client.testing.AppTest
import org.junit.Test

/**
 * Drives the sign-in UI through compose against an account that StandInUsers prepares directly on
 * backend, then reads the emailed code back with backend.lastCode to answer the challenge. The
 * order is needed: enableMfa takes the result of register, so registration comes first. The code
 * is fetched only after the screen says one was sent, since reading earlier may find none, and the
 * !! would then throw.
 */
class MfaTest : AppTest() {

    @Test
    fun passwordSignInAsksForTheSecondFactor() {
        val users = StandInUsers(backend)
        val email = users.newEmail()
        users.enableMfa(users.register(email), email)
        waitForText("Log in")
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput(StandInUsers.PASSWORD)
        // The submit button shares the Log in label with other clickable nodes. onLast takes the
        // last match, where onNode would fail on more than one.
        compose.onAllNodes(hasText("Log in") and hasClickAction()).onLast().performClick()
        waitForText("Two-step verification")
        waitForText("We sent a code to your email")

        val code = backend.lastCode(email, "LOGIN")!!
        val codeField = compose.onNode(hasContentDescription("Verification code"))
        // The refusal must show before the real code is typed into the same field.
        codeField.performTextInput(wrong(code))
        waitForText("Wrong code")
        codeField.performTextInput(code)
        waitForText("Create a passcode")
    }
}
