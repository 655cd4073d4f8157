/*
 * The transaction history with its filters, from the drawer's "Transactions" item, and
 * one transaction, from the hub's recent history, leading on to its deposit.
 */
package com.brinolix.client.feature.fund.transactions

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.fund.newUser
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.shownTexts
import org.junit.Test

class TransactionsTest : AppTest() {

    /**
     * The option is matched by its text together with the RadioButton role. A word such as
     * "Cancelled" also appears as a status on transaction rows, and those rows must not be hit.
     */
    private fun choose(option: String) = compose.onNode(
        hasText(option) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton)).performClick()

    @Test
    fun filtersByStatusAndTypeResetsAndTakesNewOnesLive() {
        val user = newUser()
        user.deposit("100")
        // The inner deposit call runs first, and its id goes into the cancel path. This leaves 100
        // open and 60 cancelled.
        user.post("deposits/${user.deposit("60")}/cancel")
        signIn(user.email)
        compose.onNode(hasText("Transactions") and hasClickAction()).performClick()
        waitForText("+60.00 USD")
        waitForText("+100.00 USD")

        compose.onNode(hasText("All statuses") and hasClickAction()).performClick()
        choose("Cancelled")
        // With the Cancelled status, the open 100 must leave the list while the 60 stays.
        compose.waitUntil(10_000) { "+100.00 USD" !in compose.shownTexts() }
        waitForText("+60.00 USD")

        compose.onNode(hasText("All types") and hasClickAction()).performClick()
        choose("Transfer")
        // Transfer together with Cancelled matches neither deposit, so the empty-filter message
        // shows.
        waitForText("No transactions match these filters.")
        // The first "Reset" match is tapped. It must bring back both statuses and both types.
        compose.onAllNodes(hasText("Reset") and hasClickAction())[0].performClick()
        waitForText("+100.00 USD")
        waitForText("+60.00 USD")
        // This deposit is made while the history is open. The test expects it to appear without
        // any refresh by the user.
        user.deposit("25")
        waitForText("+25.00 USD")
    }

    @Test
    fun opensATransactionAndItsDeposit() {
        val user = newUser()
        user.deposit("100")
        signIn(user.email)
        openFunds()
        waitForText("+100.00 USD")
        // The hub's recent history row is clickable by its amount. The detail then shows a
        // reference beginning "DEP-" and the method's name.
        compose.onNode(hasText("+100.00 USD") and hasClickAction()).performClick()
        waitForText("DEP-")
        waitForText("Deposit by Bank card")
        compose.onNode(hasText("Open deposit") and hasClickAction()).performClick()
        waitForText("Deposit status")
        // The deposit was made with the default card method and never paid, so its tracker still
        // offers "Continue to payment".
        waitForText("Continue to payment")
    }
}
