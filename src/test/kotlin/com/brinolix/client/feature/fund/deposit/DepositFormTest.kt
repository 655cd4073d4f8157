/*
 * Making a deposit: from a method row of the hub to the deposit form, where an amount
 * below the method's minimum and a required field left empty are caught before anything is sent,
 * then the deposit with the first-deposit bonus claimed, which opens the new deposit's tracker.
 */
package com.brinolix.client.feature.fund.deposit

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.feature.fund.openMethod
import com.brinolix.client.testing.AppTest
import org.junit.Test

class DepositFormTest : AppTest() {

    @Test
    fun catchesBelowMinimumAndMissingFieldThenDepositsWithBonus() {
        signIn()
        openFunds()
        openMethod("Bank transfer")
        waitForText("Name on the bank account")

        val amount = compose.onNode(hasSetTextAction() and hasText("Amount (USD)"))
        amount.performTextInput("20")
        waitForText("The minimum is 50.00 USD")
        amount.performTextClearance()
        amount.performTextInput("250")
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()
        waitForText("Name on the bank account is required")

        compose.onNode(hasSetTextAction() and hasText("Name on the bank account")).performScrollTo()
            .performTextInput("Demo Trader")
        compose.onNode(hasText("20% deposit bonus") and hasClickAction()).performScrollTo().performClick()
        waitForText("Estimated bonus: 50.00 USD")
        compose.onNode(hasText("Continue") and hasClickAction()).performClick()

        waitForText("Deposit status")
        waitForText("Bonus pending for account")
        waitForText("I have paid")
    }
}
