/*
 * Sign-up in its three steps, the legal documents read from its last step and
 * the email verification the new session must pass first, put off and asked for again
 * before the next code may be sent; each step's checks and a taken email sent back to the step
 * that holds it.
 */
package com.brinolix.client.feature.auth.register

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.brinolix.client.feature.auth.StandInUsers
import com.brinolix.client.feature.auth.login.CodeLoginTest.Companion.wrong
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap as tapFirst
import org.junit.Test

class RegisterTest : AppTest() {

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun tap(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Taps a row of the confirm step, which may sit below the fold. */
    private fun tapRow(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /** Welcome → Create account → the account and personal steps filled in → the confirm step. */
    private fun fillUpToConfirm(email: String) {
        waitForText("Create account")
        tap("Create account")
        waitForText("Step 1 of 3")
        field("Email").performTextInput(email)
        field("Password").performTextInput(StandInUsers.PASSWORD)
        tap("Continue")
        waitForText("Step 2 of 3")
        field("First name").performTextInput("Ann")
        field("Last name").performTextInput("Lee")
        tap("Select")
        waitForText("France")
        compose.onNode(hasText("+33 · FR")).assertExists()
        tap("France")
        tap("Continue")
        waitForText("Step 3 of 3")
    }

    @Test
    fun registersThenVerifiesTheEmail() {
        val email = StandInUsers(backend).newEmail()
        fillUpToConfirm(email)
        tapRow("I accept the terms and conditions")
        tap("Create account")
        waitForText("Verify your email")
        waitForText("We sent a code to a***@example.com")

        val code = backend.lastCode(email, "VERIFY_EMAIL")!!
        val codeField = compose.onNode(hasContentDescription("Verification code"))
        codeField.performTextInput(wrong(code))
        waitForText("Wrong code")
        codeField.performTextInput(code)
        waitForText("Create a passcode")
    }

    @Test
    fun countsDownToTheNextCodeWhenOneIsAskedForTooSoon() {
        fillUpToConfirm(StandInUsers(backend).newEmail())
        tapRow("I accept the terms and conditions")
        tap("Create account")
        waitForText("We sent a code to")
        tap("Later")
        finishFirstSignIn()
        // Within the minute after the first code, Verify email is refused with the time the wait ends.
        tapFirst("Verify your email")
        waitForText("Wait before asking for a new code")
        waitForText("Resend code in 0:")
        compose.onNode(hasText("Resend code") and hasClickAction()).assertDoesNotExist()
    }

    @Test
    fun checksEachStepAndReturnsATakenEmailToTheFirst() {
        waitForText("Create account")
        tap("Create account")
        field("Email").performTextInput("ann@example")
        field("Password").performTextInput("short1")
        tap("Continue")
        waitForText("Enter a valid email address")
        waitForText("The password doesn't meet the rules")

        field("ann@example").performTextReplacement(DEMO_EMAIL)
        field("short1").performTextReplacement(StandInUsers.PASSWORD)
        tap("Continue")
        waitForText("Step 2 of 3")
        tap("Continue")
        waitForText("Required")
        waitForText("Choose your country")
        field("First name").performTextInput("Ann")
        field("Last name").performTextInput("Lee")
        tap("Select")
        waitForText("France")
        tap("France")
        field("Phone (optional)").performTextInput("123")
        tap("Continue")
        waitForText("Enter a valid phone number")
        field("123").performTextReplacement("612345678")
        tap("Continue")
        waitForText("Step 3 of 3")
        tap("Create account")
        waitForText("Accept the terms to continue")

        tapRow("I accept the terms and conditions")
        tap("Create account")
        waitForText("Step 1 of 3")
        waitForText("This email is already registered")
    }

    @Test
    fun opensALegalDocumentFromTheConfirmStep() {
        fillUpToConfirm(StandInUsers(backend).newEmail())
        tapRow("Client Agreement")
        waitForText("Version 1.0")
        waitForText("These terms govern your use of the trading services.")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Step 3 of 3")
    }
}
