/*
 * The invite hub as the drawer opens it: code, link, share and QR sheets, stats and rules,
 * the friends / commissions / payouts tabs, moving the demo user's earnings to the wallet
 *, and a fresh user's share-my-results settings.
 */
package com.brinolix.client.feature.referrals.invite

import android.content.ClipboardManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import com.brinolix.client.testing.rest
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Most tests open the hub as DEMO_EMAIL, whose data has a friend, commissions and earnings to
 * move; the share test registers a fresh user, so its switches start from that user's own
 * settings.
 */
class InviteFriendsScreenTest : AppTest() {

    /**
     * hub is the vertically scrolling container that can scroll to a child; as a getter it is
     * looked up again each time it is used.
     */
    private val hub get() = compose.onNode(hasScrollToNodeAction() and
        SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * The invite entry is scrolled into view before the click, and "Your code" confirms the hub
     * has opened.
     */
    private fun openHub(email: String = DEMO_EMAIL) {
        signIn(email)
        compose.onNode(hasText("Invite friends") and hasClickAction()).performScrollTo().performClick()
        waitForText("Your code")
    }

    /**
     * A label can sit on several clickable nodes, as "Move to wallet" does on the card and in its
     * confirm dialog, and the last of them is clicked.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    @Test
    fun hubShowsCodeLinkSheetsStatsAndRules() {
        openHub()
        // Text with "/r/" shows the invite link has loaded, the same fragment the copied link is
        // checked for below.
        waitForText("/r/")
        hub.performScrollToNode(hasText("Your friends"))
        hub.performScrollToNode(hasText("Minimum payout", substring = true))
        hub.performScrollToNode(hasText("Share invite"))
        tap("Share invite")
        waitForText("More")
        tap("Copy link")
        // After "Copy link", the first item on the system clipboard must hold the invite link.
        val clip = compose.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip
        assertTrue(clip!!.getItemAt(0).text.contains("/r/"))
        tap("QR code")
        waitForText("Let a friend scan this code to sign up.")
    }

    @Test
    fun tabsListFriendsCommissionsAndPayouts() {
        openHub()
        hub.performScrollToNode(hasText("Payouts"))
        // The friends tab loads only after the summary, so its rows may not be in the list yet.
        compose.waitUntil(10_000) { runCatching { hub.performScrollToNode(hasText("Sam F.")) }.isSuccess }
        tap("Commissions")
        waitForText("Sam F. · XAUUSD")
        tap("Payouts")
        // The payouts tab may be empty or may list commission payouts, so either text counts as
        // loaded.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("No payouts yet") or hasText("commission", substring = true))
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun earningsMoveToTheWallet() {
        openHub()
        hub.performScrollToNode(hasText("Ready to pay out", substring = true))
        tap("Move to wallet")
        waitForText("Move commission to wallet?")
        // This second tap reaches the confirm dialog's button, the last node with that label.
        tap("Move to wallet")
        waitForText("Commission moved")
        tap("Done")
        // Once the move is done, the card reports nothing left to pay out; the longer timeout
        // covers the summary reloading.
        waitForText("Nothing to pay out yet", timeoutMillis = 10_000)
    }

    @Test
    fun shareSettingsAreSavedPerSwitch() {
        val user = backend.registerUser()
        openHub(user.email)
        hub.performScrollToNode(hasText("Share my results"))
        // The first switch turns sharing on, which brings up a /share/ link; the last switch then
        // turns on amounts.
        compose.onAllNodes(isToggleable()).onFirst().performClick()
        waitForText("/share/")
        compose.onAllNodes(isToggleable()).onLast().performClick()
        // Each switch is saved on its own, so after showAmounts turns true, enabled must still be
        // true and the first change must not have been lost.
        compose.waitUntil(5_000) { backend.rest(user.token, "GET", "me/share").contains("\"showAmounts\":true") }
        assertTrue(backend.rest(user.token, "GET", "me/share").contains("\"enabled\":true"))
    }
}
