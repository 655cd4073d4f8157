/*
 * Moving money between the wallet and the real trading account from the hub's Transfer
 * tile: an amount above the wallet's balance is caught, 10 USD goes to the account (the wallet's
 * balance follows), and after "Transfer again" and a swap of direction it comes back.
 */
package com.brinolix.client.feature.fund.transfer

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.feature.fund.demoUser
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.feature.fund.text
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

class TransferTest : AppTest() {

    @Test
    fun movesMoneyToTheAccountAndBack() {
        signIn()
        val demo = demoUser()
        // A lambda rather than a value, so each call reads the wallet's available balance again
        // from the API and parses it as a BigDecimal.
        val available = { BigDecimal(demo.get("wallets/${demo.walletId}").jsonObject.text("available")) }
        val before = available()
        openFunds()
        compose.onAllNodes(hasText("Transfer") and hasClickAction()).onFirst().performClick()
        // The same-currency hint shows that the transfer form is open in its first direction;
        // after the swap below, the free-margin hint shows instead.
        waitForText("Both sides must use the same currency.")

        val amount = compose.onNode(hasSetTextAction() and hasText("Amount (USD)"))
        // An amount far above the balance brings up the over-balance error. The field is then
        // cleared, because performTextInput adds to whatever the field already holds.
        amount.performTextInput("9999999")
        waitForText("More than your available")
        amount.performTextClearance()
        amount.performTextInput("10")
        // The first clickable "Transfer" match is the form's button here, because the text can sit
        // on more than one clickable node.
        compose.onAllNodes(hasText("Transfer") and hasClickAction()).onFirst().performClick()
        waitForText("Transfer complete")
        waitForText("TRF-")
        // BigDecimal subtraction keeps the larger scale, so a balance of 100.00 must now read
        // 90.00 exactly.
        assertEquals(before - BigDecimal.TEN, available())

        compose.onNode(hasText("Transfer again") and hasClickAction()).performClick()
        // The swap turns the direction around, so the next 10 USD goes from the account back to
        // the wallet.
        compose.onNode(hasContentDescription("Swap direction")).performClick()
        waitForText("Open positions need free margin.")
        // The amount is typed without clearing the field first, so this step relies on "Transfer
        // again" leaving it empty.
        compose.onNode(hasSetTextAction() and hasText("Amount (USD)")).performTextInput("10")
        compose.onAllNodes(hasText("Transfer") and hasClickAction()).onFirst().performClick()
        waitForText("Transfer complete")
        assertEquals(before, available())
    }
}
