/*
 * Logging in and continuing with Google from the Login screen: the password
 * sign-in into the shell, the form's checks and the server's refusal, a known Google account
 * signing in and an unknown one finishing its sign-up on Register.
 */
package com.brinolix.client.feature.auth.login

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.stubs.credentials.StandInGoogleSignIn
import com.brinolix.client.testing.AppTest
import org.junit.Test

class LoginTest : AppTest() {

    /**
     * Taps Welcome's "Log in" and waits for "Forgot password?", which only the Login screen shows.
     */
    private fun openLogin() {
        waitForText("Log in")
        compose.onNode(hasText("Log in") and hasClickAction()).performClick()
        waitForText("Forgot password?")
    }

    /**
     * More than one clickable node can read "Log in"; the form's submit button is taken as the
     * last one.
     */
    private fun tapLogIn() = compose.onAllNodes(hasText("Log in") and hasClickAction()).onLast().performClick()

    @Test
    fun logsInWithPasswordIntoTheShell() {
        signIn()
        // Landing in the shell shows Quotes and the signed-in account's name.
        waitForText("Quotes")
        waitForText("Demo Trader")
    }

    @Test
    fun checksTheFormAndShowsWrongCredentials() {
        openLogin()
        // An address without a dot and an empty password: one tap shows both field errors.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("demo@example")
        tapLogIn()
        waitForText("Enter a valid email address")
        waitForText("Enter your password")

        // The field is found by the text it now holds; appending ".com" makes the email valid, so
        // the wrong password reaches the server, which refuses it.
        compose.onNode(hasSetTextAction() and hasText("demo@example")).performTextInput(".com")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("not-the-password1")
        tapLogIn()
        waitForText("Wrong email or password")
    }

    @Test
    fun googleSignsInAKnownAccount() {
        openLogin()
        // With the account property unset, the Google account is one the backend knows, so sign-in
        // goes straight to creating a passcode.
        compose.onNode(hasText("Continue with Google") and hasClickAction()).performClick()
        waitForText("Create a passcode")
    }

    @Test
    fun googleSignUpOfANewAccountFinishesOnRegister() {
        val email = StandInUsers(backend).newEmail()
        // The account property reads email:first name:last name; a new email means the backend has
        // no account for it.
        System.setProperty(StandInGoogleSignIn.ACCOUNT_PROPERTY, "$email:Gail:Green")
        try {
            openLogin()
            compose.onNode(hasText("Continue with Google") and hasClickAction()).performClick()
            waitForText("Tell us a bit about yourself to finish signing up with Google.")
            waitForText(email)
            waitForText("Gail")
            compose.onNode(hasText("Select") and hasClickAction(), useUnmergedTree = false).performClick()
            waitForText("France")
            compose.onNode(hasText("France") and hasClickAction()).performClick()
            compose.onNode(hasText("Continue") and hasClickAction()).performClick()
            // After the country is picked, Continue on this sign-up lands on step 3.
            waitForText("Step 3 of 3")
            // The terms row may sit below the fold, so it is scrolled into view first.
            compose.onNode(hasText("I accept the terms and conditions") and hasClickAction()).performScrollTo().performClick()
            compose.onNode(hasText("Create account") and hasClickAction()).performClick()
            waitForText("Create a passcode")
        } finally {
            // Cleared in finally so later tests get the default Google account even if this one
            // fails.
            System.clearProperty(StandInGoogleSignIn.ACCOUNT_PROPERTY)
        }
    }
}
