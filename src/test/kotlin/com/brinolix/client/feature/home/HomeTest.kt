/*
 * The home hub on the Menu tab, the wallet page it opens and the stories
 * viewer, from the start against the stand-in backend, as the seeded demo user (read only).
 */
package com.brinolix.client.feature.home

import androidx.compose.ui.test.hasText
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun hubShowsTheClientWalletBannersAndReferralAndOpensTheirPages() {
        signIn()
        tap("Menu")
        for (text in listOf("Demo Trader", "demo@example.com", "Verified", "Wallet", "Get a 20% deposit bonus", "Share invite")) {
            waitForText(text)
        }
        // A banner opens its link: /fund is the Deposit page.
        tap("Get a 20% deposit bonus", substring = true)
        waitForText("Bank transfer")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Share invite")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun walletPageShowsTheWalletAndItsActions() {
        signIn()
        tap("Menu")
        tap("Wallet", substring = true)
        for (text in listOf("Withdraw", "Transfer", "Transactions", "Payment methods")) waitForText(text)
        tap("Payment methods", substring = true)
        waitForText("My bank")
    }

    @Test
    fun storyViewerPlaysTheTimedSlidesAndOpensTheirLink() {
        signIn()
        tap("Menu")
        waitForText("Getting started")
        // The slides are timed: the test moves the clock itself.
        compose.mainClock.autoAdvance = false
        tap("Getting started", substring = true)
        compose.mainClock.advanceTimeBy(1_000)
        waitForText("Your demo account has 10 000 virtual dollars")
        compose.mainClock.advanceTimeBy(5_000)
        waitForText("Fund in minutes")
        // The call to action opens the slide's link (/fund: the Deposit page) and closes the viewer.
        tap("Open")
        compose.mainClock.autoAdvance = true
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Fund in minutes")).fetchSemanticsNodes().isEmpty() }
        waitForText("Bank transfer")
    }
}
