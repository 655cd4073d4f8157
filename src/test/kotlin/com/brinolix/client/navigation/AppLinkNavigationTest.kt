/*
 * Link routing from the start: links that reach MainActivity as Android delivers them (a
 * custom-scheme link, a push tap's link extra) open their page once the shell is idle, including
 * a detail page reached through a feature graph's deep link.
 */
package com.brinolix.client.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasText
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.restSession
import com.brinolix.client.ui.deliver
import org.junit.Test

class AppLinkNavigationTest : AppTest() {

    /** The demo user's first deposit (id, reference), read through the backend's REST. */
    private fun demoDeposit(): Pair<String, String> {
        val deposits = backend.rest(backend.restSession(DEMO_EMAIL).token, "GET", "deposits")
        val match = Regex("\"id\":\"(dep_[^\"]+)\",\"reference\":\"([^\"]+)\"").find(deposits)!!
        return match.groupValues[1] to match.groupValues[2]
    }

    @Test
    fun customSchemeAndPushLinksOpenTheirPages() {
        signIn()
        // quillmark://fund/deposits/<id> → /fund/deposits/<id>: the fund graph's deep link opens the deposit itself.
        val (id, reference) = demoDeposit()
        deliver(Intent(Intent.ACTION_VIEW, Uri.parse("quillmark://fund/deposits/$id")))
        waitForText(reference)
        // A push tap's link extra: the payment details page over the menu.
        deliver(Intent(Intent.ACTION_MAIN).putExtra("com.brinolix.client.push.LINK", "/fund/payout-accounts"))
        waitForText("My bank")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(reference)).fetchSemanticsNodes().isEmpty() }
    }
}
