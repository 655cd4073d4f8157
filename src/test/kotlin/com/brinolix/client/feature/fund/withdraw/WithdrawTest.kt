/*
 * Withdrawing from the hub's Withdraw tile: method, details with the seeded user's
 * verified bank account, an amount above the available balance caught, review, the one-time code
 * (a wrong one is refused and cleared), and the result with the new withdrawal's reference.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.fund.newUser
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import org.junit.Assert.assertTrue
import org.junit.Test

class WithdrawTest : AppTest() {

    @Test
    fun withdrawsToASavedAccountWithTheEmailedCode() {
        signIn()
        openFunds()
        compose.onAllNodes(hasText("Withdraw") and hasClickAction())[0].performClick()
        waitForText("Step 1 of 4")
        compose.onNode(hasText("Bank transfer") and hasClickAction()).performClick()
        waitForText("My bank")

        val amount = compose.onNode(hasSetTextAction() and hasText("Amount (USD)"))
        amount.performTextInput("40000")
        waitForText("More than your available")
        amount.performTextClearance()
        amount.performTextInput("50")
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        waitForText("Review withdrawal")
        waitForText("My bank · •••• 4521")
        compose.onNode(hasText("Send code") and hasClickAction()).performClick()

        waitForText("Enter the confirmation code")
        val code = backend.lastCode(DEMO_EMAIL, "WITHDRAWAL")!!
        compose.onNode(hasSetTextAction()).performTextInput(if (code == "000000") "111111" else "000000")
        waitForText("Wrong code")
        compose.onNode(hasSetTextAction()).performTextInput(code)
        waitForText("Withdrawal requested")
        waitForText("Your withdrawal of 50.00 USD is being processed.")
        waitForText("WDR-")
    }

    /** Before verification the Withdraw tile leads to the gate with the steps still to take. */
    @Test
    fun gatesWithdrawalsUntilVerificationIsDone() {
        val user = newUser()
        signIn(user.email)
        openFunds()
        compose.onAllNodes(hasText("Withdraw") and hasClickAction())[0].performClick()
        waitForText("Withdrawals not available yet")
        waitForText("Complete your profile")
        assertTrue("Step 1 of 4" !in compose.shownTexts())
    }
}
