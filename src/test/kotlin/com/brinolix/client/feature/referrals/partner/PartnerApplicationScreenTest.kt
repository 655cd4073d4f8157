/*
 * The partner application of a fresh user, opened from the invite hub's partner card:
 * a too-short experience text and a link without a dotted host are refused on the form, the
 * corrected form is sent, and the hub's partner card then shows the application in review.
 */
package com.brinolix.client.feature.referrals.partner

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.registerUser
import org.junit.Test

class PartnerApplicationScreenTest : AppTest() {

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun mistakesAreRefusedThenTheApplicationIsSentAndInReview() {
        signIn(backend.registerUser().email)
        compose.onNode(hasText("Invite friends") and hasClickAction()).performScrollTo().performClick()
        waitForText("Your code")
        compose.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText("Apply to become a partner"))
        compose.onNode(hasText("Apply to become a partner") and hasClickAction()).performClick()
        waitForText("Submit application")

        field("Experience").performTextInput("Forex")
        field("Your audience").performTextInput("Traders who follow my weekly market notes")
        field("Links").performTextInput("https://localhost")
        field("Expected clients per month").performTextInput("20")
        compose.onNode(hasText("Submit application") and hasClickAction()).performScrollTo().performClick()
        waitForText("Use at least 10 characters")
        waitForText("Enter a valid link")

        field("Experience").performTextInput(" trading for five years")
        field("Links").performTextClearance()
        field("Links").performTextInput("example.com/notes")
        compose.onNode(hasText("Submit application") and hasClickAction()).performScrollTo().performClick()
        waitForText("In review")
    }
}
