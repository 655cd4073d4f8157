/*
 * Verify email: the "Verify your email" next step opens the screen, which sends a code
 * to the address; a wrong code is refused and the code the backend sent verifies the email.
 */
package com.brinolix.client.feature.profile.details

import com.brinolix.client.feature.profile.enterCode
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class VerifyContactTest : AppTest() {

    @Test
    fun verifiesTheEmailWithTheCodeSent() {
        val user = signInAsNewUser()
        tap("Verify your email")
        waitForText("Enter the code we sent to")

        enterCode("000000")
        waitForText("Wrong code")
        enterCode(backend.lastCode(user.email, "VERIFY_EMAIL")!!)
        compose.waitUntil(10_000) { !shows("Enter the code we sent to", substring = true) }
        openFromDrawer("Profile")
        tap("Personal details")
        waitForText("Verified")
    }
}
