/*
 * Saved payout accounts (list and delete) and adding one, reached from the
 * hub's "Payout accounts" link; the add form holds back a missing label and a missing required
 * field of the chosen method before anything is sent.
 */
package com.brinolix.client.feature.fund.payout

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.fund.newUser
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.testing.AppTest
import org.junit.Test

class PayoutAccountsTest : AppTest() {

    /**
     * The first scrollable node is scrolled until the "Payout accounts" link is in the tree, since
     * a row out of view may not exist for a lazy list. Only then is the link tapped.
     */
    private fun openPayoutAccounts() {
        openFunds()
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("Payout accounts"))
        compose.onNode(hasText("Payout accounts") and hasClickAction()).performClick()
    }

    @Test
    fun listsAnAccountAndDeletesIt() {
        val user = newUser()
        // The e-wallet account is made over REST before sign-in, so it is already listed when the
        // screen opens.
        user.post("payout-accounts", """{"type":"E_WALLET","label":"Travel wallet","details":{"phone":"+44 7700 900456"}}""")
        signIn(user.email)
        openPayoutAccounts()
        waitForText("Travel wallet")
        // The row names the method and masks the phone to its last four digits, 0456. As the
        // client's only account it shows "Default".
        waitForText("E-wallet · •••• 0456")
        waitForText("Default")
        // The delete icon is found by content description. The later hasText("Delete") matches
        // only the dialog's text button, because hasText does not match content descriptions.
        compose.onNode(hasContentDescription("Delete") and hasClickAction()).performClick()
        waitForText("Delete payout account?")
        compose.onNode(hasText("Delete") and hasClickAction()).performClick()
        waitForText("Payout account deleted")
        // Once the only account is deleted, the empty state "No payout accounts" replaces the
        // list.
        waitForText("No payout accounts")
    }

    @Test
    fun addsABankAccountOnceLabelAndRequiredFieldsAreFilled() {
        val user = newUser()
        user.post("payout-accounts", """{"type":"E_WALLET","label":"Travel wallet","details":{"phone":"+44 7700 900456"}}""")
        signIn(user.email)
        openPayoutAccounts()
        waitForText("Travel wallet")
        compose.onNode(hasContentDescription("Add payout account") and hasClickAction()).performClick()
        // The add form shows IBAN without any method being chosen, so the bank method's fields
        // come up first.
        waitForText("IBAN")

        // Saving an empty form shows the missing label and the missing IBAN together. Both are
        // caught before any request is sent.
        compose.onNode(hasText("Save") and hasClickAction()).performClick()
        waitForText("Enter a name for this account")
        waitForText("IBAN is required")
        compose.onNode(hasSetTextAction() and hasText("Payout account")).performTextInput("Salary account")
        // The IBAN ends in 5678, which the saved row shows masked as "•••• 5678".
        compose.onNode(hasSetTextAction() and hasText("IBAN")).performTextInput("GB00TEST12345678")
        compose.onNode(hasSetTextAction() and hasText("Bank name")).performTextInput("Test Bank")
        compose.onNode(hasText("Save") and hasClickAction()).performClick()

        waitForText("Bank account · •••• 5678")
        waitForText("Pending verification")
        // The e-wallet account is still listed after saving, so adding one does not replace the
        // others.
        waitForText("Travel wallet")
    }
}
