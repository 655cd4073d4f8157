/*
 * Tracking and cancelling a withdrawal: a withdrawal filed through the API shows in the
 * hub's open requests; its tracker offers Cancel while it is still requested, and cancelling it
 * returns the amount to the wallet.
 */
package com.brinolix.client.feature.fund.withdraw

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.fund.demoUser
import com.brinolix.client.feature.fund.id
import com.brinolix.client.feature.fund.openFunds
import com.brinolix.client.feature.fund.text
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Test

class WithdrawalDetailTest : AppTest() {

    @Test
    fun cancelsARequestedWithdrawal() {
        signIn()
        val demo = demoUser()
        val available = { demo.get("wallets/${demo.walletId}").jsonObject.text("available") }
        val before = available()
        // This finds the saved payout account labelled "My bank"; first throws if the user has no
        // such account.
        val bank = demo.get("payout-accounts").jsonArray.map { it.jsonObject }.first { it.text("label") == "My bank" }.id()
        demo.post("auth/otp/request", """{"purpose":"WITHDRAWAL"}""")
        // The code is read from the backend's record of sent codes. last picks the newest one for
        // this address and the WITHDRAWAL purpose.
        val code = backend.codes.last { it.destination == DEMO_EMAIL && it.purpose == "WITHDRAWAL" }
        // The withdrawal is filed straight through the API, with the challenge id and code just
        // issued, for 75.00 from the demo wallet to that bank account.
        demo.post("withdrawals", """{"challengeId":"${code.challengeId}","code":"${code.code}","walletId":"${demo.walletId}",""" +
            """"methodId":"bank","amount":"75.00","payoutAccountId":"$bank"}""")

        openFunds()
        waitForText("Request withdrawal")
        // The row is matched by both its amount and its "Request withdrawal" label, to pick the
        // withdrawal just filed.
        compose.onNode(hasText("75.00 USD", substring = true) and hasText("Request withdrawal") and hasClickAction()).performClick()
        waitForText("Cancel withdrawal")
        compose.onNode(hasText("Cancel withdrawal") and hasClickAction()).performClick()
        waitForText("Cancel this withdrawal?")
        // With the dialog open, two clickable nodes read "Cancel withdrawal". The second match is
        // taken as the dialog's confirm button.
        compose.onAllNodes(hasText("Cancel withdrawal") and hasClickAction())[1].performClick()
        waitForText("Withdrawal cancelled")
        waitForText("Cancelled")
        // The balance is compared as text with the value read before filing, so the 75.00 has come
        // back.
        assertEquals(before, available())
    }
}
