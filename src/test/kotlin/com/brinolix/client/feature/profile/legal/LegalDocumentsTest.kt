/*
 * Legal documents: the list marks the documents still to accept; a document opens
 * with its text, and accepting it clears the mark.
 */
package com.brinolix.client.feature.profile.legal

import androidx.compose.ui.test.onAllNodesWithText
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class LegalDocumentsTest : AppTest() {

    @Test
    fun acceptsADocumentWaitingForAcceptance() {
        signInAsNewUser()
        openFromDrawer("Legal documents")
        waitForText("Waiting for acceptance")
        waitForText("To accept")

        tap("Order Execution Policy")
        waitForText("Market orders fill at the best available price.")
        tap("Accept")
        waitForText("Accepted")
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Risk Disclosure")
        compose.waitUntil(10_000) { compose.onAllNodesWithText("To accept").fetchSemanticsNodes().isEmpty() }
    }
}
