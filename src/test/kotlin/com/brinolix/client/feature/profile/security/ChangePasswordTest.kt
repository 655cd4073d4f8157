/*
 * Change password: the form is checked on the device (current password given, the
 * new one 10+ characters with a letter and a digit and different from the current, confirmation
 * matching), then the code sent by email confirms the change and the new password signs in; a
 * wrong current password, found by the server, sends the user back to the form with the code kept.
 */
package com.brinolix.client.feature.profile.security

import com.brinolix.client.feature.profile.enterCode
import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.typeInto
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.restSession
import com.brinolix.client.testing.tap
import org.junit.Assert.assertTrue
import org.junit.Test

class ChangePasswordTest : AppTest() {

    private fun openChangePassword() {
        openFromDrawer("Security")
        tap("Change password")
        waitForText("Confirm password")
    }

    @Test
    fun changesThePasswordWithTheCodeSent() {
        val user = signInAsNewUser()
        openChangePassword()
        typeInto("Current password", "Wrong1pass99")
        typeInto("New password", "Fresh2pass99")
        typeInto("Confirm password", "Fresh2pass99")
        tap("Continue")
        waitForText("Enter the code we sent to")
        val code = backend.lastCode(user.email, "CHANGE_PASSWORD")!!
        enterCode(code)
        waitForText("The current password is wrong")

        typeInto("Current password", DEMO_PASSWORD)
        tap("Continue")
        waitForText("Enter the code we sent to")
        enterCode(code)
        waitForText("Password changed")
        backend.restSession(user.email, "Fresh2pass99")
    }

    @Test
    fun refusesPasswordsThatBreakTheRules() {
        signIn()
        openChangePassword()
        tap("Continue")
        waitForText("Required")
        waitForText("At least 10 characters, with a letter and a digit")

        typeInto("Current password", DEMO_PASSWORD)
        typeInto("New password", DEMO_PASSWORD)
        typeInto("Confirm password", "Passw0rd!24")
        tap("Continue")
        waitForText("The new password must be different")
        waitForText("Passwords don't match")

        typeInto("New password", "lettersonly")
        tap("Continue")
        waitForText("At least 10 characters, with a letter and a digit")
        assertTrue(backend.codes.none { it.destination == DEMO_EMAIL && it.purpose == "CHANGE_PASSWORD" })
    }
}
