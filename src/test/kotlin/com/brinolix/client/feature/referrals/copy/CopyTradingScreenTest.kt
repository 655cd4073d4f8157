/*
 * Copy trading for the demo user (the one with a real account), opened from the invite hub:
 * following a master with a fixed lot and a drawdown limit, pausing, resuming and
 * stopping a subscription, and applying as a master with a profit share. Each
 * test uses its own master, so they hold in any order within one backend.
 */
package com.brinolix.client.feature.referrals.copy

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.rest
import com.brinolix.client.testing.restSession
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The tests follow different masters, mst_3 and mst_2, and the third makes a master application
 * instead, so a follow made by one test doesn't change the rows another test waits for.
 */
class CopyTradingScreenTest : AppTest() {

    /**
     * list matches the vertically scrolling container that can scroll to a child node; as a
     * getter, it looks the node up again on each use, after any navigation.
     */
    private val list get() = compose.onNode(hasScrollToNodeAction() and
        SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))

    /**
     * When several clickable nodes carry the exact label, the last of them is clicked.
     */
    private fun tap(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    private fun openCopyTrading() {
        signIn()
        compose.onNode(hasText("Invite friends") and hasClickAction()).performScrollTo().performClick()
        waitForText("Your code")
        // Scrolling to "Open copy trading" brings the card into view; tap then needs a clickable
        // node whose text is exactly "Copy trading".
        list.performScrollToNode(hasText("Open copy trading"))
        tap("Copy trading")
        waitForText("Traders")
    }

    /**
     * follows opens a fresh REST session for the demo user on each call and returns the follows as
     * JSON objects, so a poll always sees the backend's current state.
     */
    private fun follows() = Json.parseToJsonElement(backend.rest(backend.restSession(DEMO_EMAIL).token, "GET", "me/copy/follows"))
        .jsonArray.map { it.jsonObject }

    @Test
    fun followsAMasterWithTheChosenSizingAndLimit() {
        openCopyTrading()
        list.performScrollToNode(hasText("Index Trend"))
        tap("Follow")
        waitForText("Copy Index Trend")
        // Fixed-lot sizing takes a lot size, and the drawdown limit is entered as a percentage, to
        // match maxDrawdownPercent checked below.
        tap("Fixed lot")
        compose.onNode(hasSetTextAction() and hasText("Lot size")).performTextInput("0.1")
        compose.onNode(hasSetTextAction() and hasText("Max drawdown")).performTextInput("20")
        tap("Start copying")
        // "Index Trend · " is the start of the subscription row, so its appearance means the
        // follow was created.
        waitForText("Index Trend · ")
        val follow = follows().first { it["masterId"]!!.jsonPrimitive.content == "mst_3" }
        // The backend holds the entered values as strings: mode FIXED_LOT, modeValue "0.1" and
        // maxDrawdownPercent "20".
        assertEquals(listOf("FIXED_LOT", "0.1", "20"),
            listOf("mode", "modeValue", "maxDrawdownPercent").map { follow[it]!!.jsonPrimitive.content })
    }

    @Test
    fun subscriptionIsPausedResumedAndStopped() {
        // The follow is created over REST before the screen opens, on the demo user's first REAL
        // account with EQUITY_RATIO sizing, so the screen starts with an active subscription to
        // pause.
        val session = backend.restSession(DEMO_EMAIL)
        val account = Json.parseToJsonElement(backend.rest(session.token, "GET", "trading-accounts?type=REAL")).jsonArray
            .first().jsonObject["id"]!!.jsonPrimitive.content
        backend.rest(session.token, "POST", "me/copy/follows",
            """{"masterId":"mst_2","tradingAccountId":"$account","mode":"EQUITY_RATIO"}""")
        openCopyTrading()
        waitForText("Gold Scalper · ")
        tap("Pause")
        waitForText("PAUSED")
        tap("Resume")
        // Resume is checked on the backend rather than on screen, by polling until the mst_2
        // follow is ACTIVE again, for up to 5 seconds.
        compose.waitUntil(5_000) { follows().any { it["masterId"]!!.jsonPrimitive.content == "mst_2" &&
            it["status"]!!.jsonPrimitive.content == "ACTIVE" } }
        tap("Stop copying")
        waitForText("STOPPED")
    }

    @Test
    fun appliesAsAMasterWithAProfitShare() {
        openCopyTrading()
        // The apply form comes late in the list; scrolling first to its heading and then to Apply
        // brings the profit-share field into view.
        list.performScrollToNode(hasText("Become a master trader"))
        list.performScrollToNode(hasText("Apply"))
        compose.onNode(hasSetTextAction() and hasText("Profit share", substring = true)).performTextInput("20")
        tap("Apply")
        // The status line shows the application as PENDING and echoes the entered 20 as the fee
        // percentage.
        waitForText("Status: PENDING · fee 20%")
    }
}
