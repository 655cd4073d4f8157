/*
 * The funding hub and opening a wallet in a new currency, reached as a person
 * reaches them: signed in, through the drawer's "Deposit" item, against the stand-in backend.
 */
package com.brinolix.client.feature.fund

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import org.junit.Assert.assertTrue
import org.junit.Test

class FundScreenTest : AppTest() {

    /** The hub shows the wallet, the open deposit, the methods and history, and drops the deposit once it is cancelled. */
    @Test
    fun showsWalletOpenRequestsMethodsAndHistory() {
        val user = newUser()
        val depositId = user.deposit("100")
        signIn(user.email)
        openFunds()
        waitForText("Request deposit")
        waitForText("E-wallet")
        val texts = compose.shownTexts()
        for (text in listOf("USD WALLET", "0.00", "In progress", "Awaiting payment", "Bank card", "Bank transfer", "USDT (TRC20)",
            "E-wallet", "+100.00 USD", "Pending")) {
            assertTrue("hub shows $text: $texts", text in texts)
        }

        user.post("deposits/$depositId/cancel")
        compose.waitUntil(10_000) { "Request deposit" !in compose.shownTexts() }
        waitForText("Cancelled")
    }

    /** The "+ EUR" chip opens a EUR wallet, which becomes the one shown with its own methods. */
    @Test
    fun opensAWalletInANewCurrency() {
        val user = newUser()
        signIn(user.email)
        openFunds()
        compose.onNode(hasText("+ EUR") and hasClickAction()).performClick()
        waitForText("EUR WALLET")
        waitForText("Deposit EUR")
        // The USD list stays on screen until the EUR one has loaded; USDT is a USD-only method.
        compose.waitUntil(10_000) { "USDT (TRC20)" !in compose.shownTexts() }
        waitForText("E-wallet")
        compose.waitUntil(10_000) { "+ EUR" !in compose.shownTexts() }
    }

    /** Until the email is verified the hub and the deposit form show the verification gate with its next step. */
    @Test
    fun gatesDepositsUntilTheEmailIsVerified() {
        val user = newUser(verifyEmail = false)
        signIn(user.email)
        openFunds()
        waitForText("Almost ready to deposit")
        waitForText("Verify your email")
        openMethod("Bank card")
        compose.waitUntil(10_000) { "USD WALLET" !in compose.shownTexts() }
        waitForText("Almost ready to deposit")
        assertTrue("Amount (USD)" !in compose.shownTexts())
    }
}
