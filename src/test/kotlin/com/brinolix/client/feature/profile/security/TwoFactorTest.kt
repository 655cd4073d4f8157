/*
 * Two-step verification: SMS is offered only once the phone is verified (the screen
 * links to verifying it); turning it on and off each takes the code sent for that purpose.
 */
package com.brinolix.client.feature.profile.security

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import com.brinolix.client.feature.profile.enterCode
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class TwoFactorTest : AppTest() {

    @Test
    fun turnsSmsCodesOnOnceThePhoneIsVerifiedAndOffAgain() {
        val phone = "+447700900555"
        // The user is registered with this phone, so phone codes are looked up by this number.
        val user = signInAsNewUser(phone)
        openFromDrawer("Profile")
        tap("Review security")
        waitForText("Two-step verification is off")
        // The SMS choice is matched by substring and selectability. The same matcher is checked
        // again after verification, when the option must be enabled.
        val sms = compose.onNode(hasText("SMS", substring = true) and isSelectable())
        sms.assertIsNotEnabled()

        tap("Verify your phone")
        waitForText("Enter the code we sent to")
        // The phone is verified with the code the backend recorded for this number and the
        // VERIFY_PHONE purpose.
        enterCode(backend.lastCode(phone, "VERIFY_PHONE")!!)
        waitForText("Two-step verification is off")
        sms.assertIsEnabled()

        tap("SMS")
        tap("Turn on")
        waitForText("Enter the code we sent to")
        // Turning the feature on uses the code sent to the phone for ENABLE_MFA.
        enterCode(backend.lastCode(phone, "ENABLE_MFA")!!)
        waitForText("Two-step verification is on")
        waitForText("Codes by SMS")

        tap("Turn off")
        waitForText("Enter the code we sent to")
        // Turning it off uses the code sent to the email for DISABLE_MFA.
        enterCode(backend.lastCode(user.email, "DISABLE_MFA")!!)
        waitForText("Two-step verification is off")
    }
}
