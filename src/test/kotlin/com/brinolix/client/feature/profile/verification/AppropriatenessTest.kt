/*
 * The appropriateness test: answers go in only once every question has one; a failed
 * test asks for the risk to be acknowledged, after which the checklist shows the step done.
 */
package com.brinolix.client.feature.profile.verification

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class AppropriatenessTest : AppTest() {

    @Test
    fun aFailedTestNeedsTheRiskAcknowledged() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Verification")
        tap("Appropriateness test")
        waitForText("What does leverage do to your losses?")
        val submit = compose.onNode(hasText("Submit answers") and hasClickAction())
        for (wrong in listOf("Limits them to the deposit", "Guarantees a profit", "The broker adds funds")) tap(wrong)
        submit.assertIsNotEnabled()
        tap("Prices never gap")
        submit.assertIsEnabled()
        tap("Submit answers")

        waitForText("Test not passed")
        tap("I understand the risks")
        waitForText("Identity document")
        waitForText("Done")
    }
}
