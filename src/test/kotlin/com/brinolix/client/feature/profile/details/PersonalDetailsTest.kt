/*
 * Personal details: the name and phone are edited in a sheet and saved to the
 * profile; a blank name and a phone without its country code are refused before anything is sent.
 */
package com.brinolix.client.feature.profile.details

import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.feature.profile.typeInto
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Test

class PersonalDetailsTest : AppTest() {

    @Test
    fun editsTheNameAndThePhone() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Personal details")
        waitForText("Referral code")

        tap("Edit")
        typeInto("First name", " ")
        tap("Save")
        waitForText("Enter your name")
        typeInto("First name", "Sam")
        tap("Save")
        waitForText("Sam Lee")

        tap("Add")
        typeInto("Phone", "7700 900111")
        tap("Save")
        waitForText("Enter a valid phone number")
        typeInto("Phone", "+44 7700 900111")
        tap("Save")
        waitForText("+447700900111")
    }
}
