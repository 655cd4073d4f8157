/*
 * The account sheets of the trade tab: the switcher (top up the demo account, open a
 * second one, which becomes active, and switch back), the demo leverage lowered, then raised
 * once the server's risk confirmation is given, and a real account opened with leverage
 * above its type's default, its risk confirmed.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import com.brinolix.client.feature.trade.Trader
import com.brinolix.client.feature.trade.signInAs
import com.brinolix.client.testing.AppTest
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountsTest : AppTest() {

    /**
     * Opens the account switcher by its content description, matched as a substring so any text
     * after "Switch account" still matches, then waits for the sheet's "Accounts" heading; the
     * tests call it again before each switcher action.
     */
    private fun openSwitcher() {
        compose.onNode(hasContentDescription("Switch account", substring = true)).performClick()
        waitForText("Accounts")
    }

    /**
     * Reads the trader's accounts straight from the server in its own order; the tests treat index
     * 0 as the demo account that registration creates. The !! makes the test fail at once if the
     * call returns null.
     */
    private fun Trader.accounts() = call("GET", "trading-accounts")!!.jsonArray.map { it.jsonObject }

    @Test
    fun topsUpOpensASecondDemoAndSwitchesBack() {
        val trader = Trader.register(backend)
        signInAs(trader)
        openSwitcher()
        compose.onNode(hasText("Top up demo") and hasClickAction()).performClick()
        waitForText("Demo account topped up")
        // Compared as text, so the check holds only while the server writes the balance with two
        // decimals, here 20000.00 after the top-up.
        assertEquals("20000.00", trader.accounts()[0]["summary"]!!.jsonObject["balance"]!!.jsonPrimitive.content)

        openSwitcher()
        compose.onNode(hasText("Open demo account") and hasClickAction()).performClick()
        waitForText("opened")
        // Destructuring takes the first two numbers and throws if the server lists fewer than two;
        // the newly opened demo is expected second.
        val (first, second) = trader.accounts().map { it["number"]!!.jsonPrimitive.content }
        // The masked label shows the last four digits, so for a number 12345678 the wait is for
        // "•••• 5678"; seeing it proves the new account became active.
        waitForText("•••• ${second.takeLast(4)}")

        openSwitcher()
        // Matches the switcher row by the full account number and by being selectable, which
        // leaves out other texts that hold the same number.
        compose.onNode(isSelectable() and hasText(first)).performClick()
        waitForText("•••• ${first.takeLast(4)}")
    }

    /**
     * Polls for up to 10 s until at least one node matches; unlike onNode it does not fail while
     * the node is missing or while several match.
     */
    private fun waitFor(matcher: SemanticsMatcher) =
        compose.waitUntil(10_000) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the active account's leverage sheet and picks 1:[leverage]. */
    private fun pickLeverage(leverage: Int) {
        openSwitcher()
        // More than one clickable "Leverage" node can be present, so the last in tree order is the
        // one tapped.
        compose.onAllNodes(hasText("Leverage") and hasClickAction()).onLast().performClick()
        // The options appear only after the sheet opens, and onNode fails at once on a missing
        // node, so this waits first.
        waitFor(hasText("1:$leverage") and hasClickAction())
        // The option may lie below the visible part of the list, so it is scrolled into view
        // before the tap.
        compose.onNode(hasText("1:$leverage") and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun lowersThenRaisesTheDemoLeverageOnceTheRiskIsConfirmed() {
        val trader = Trader.register(backend)
        signInAs(trader)
        // Lowering to 1:100 asks for no confirmation, so one tap on Set is enough.
        pickLeverage(100)
        compose.onNode(hasText("Set leverage 1:100") and isEnabled()).performClick()
        waitForText("set to 1:100")

        pickLeverage(500)
        compose.onNode(hasText("Set leverage 1:500") and isEnabled()).performClick()
        // The server asks for the risk to be confirmed before raising.
        waitFor(isToggleable() and hasText("I understand the higher risk"))
        compose.onNode(isToggleable() and hasText("I understand the higher risk")).performScrollTo().performClick()
        // The same Set button is tapped again once the risk box is ticked; the first tap only
        // brought up the confirmation.
        compose.onNode(hasText("Set leverage 1:500") and isEnabled()).performClick()
        waitForText("set to 1:500")
        assertEquals("500", trader.accounts()[0]["leverage"]!!.jsonPrimitive.content)
    }

    @Test
    fun opensARealAccountWithHigherLeverage() {
        // nanoTime modulo 10,000 gives 0 to 9999, for example 123456789 becomes "Raw 6789", so the
        // final wait matches this run's account name.
        val nickname = "Raw ${System.nanoTime() % 10_000}"
        signIn()
        waitForText("Real")
        openSwitcher()
        compose.onNode(hasText("Open real account") and hasClickAction()).performClick()
        waitForText("Account type")
        compose.onNode(hasText("Raw Spread", substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText("EUR") and hasClickAction()).performClick()
        // Leverage 1:200 is picked, above the type's default, which is why the risk box below has
        // to be ticked before Open account is enabled.
        compose.onNode(hasText("1:200") and hasClickAction()).performScrollTo().performClick()
        compose.onNode(hasSetTextAction()).performTextInput(nickname)
        compose.onNode(isToggleable() and hasText("I understand the higher risk")).performScrollTo().performClick()
        compose.onNode(hasText("Open account") and isEnabled()).performClick()
        waitForText("Real account")
        waitForText("opened")
        openSwitcher()
        waitForText(nickname)
    }
}
