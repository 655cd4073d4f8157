/*
 * One KYC form step: the financial step's choices are picked from sheets and saved,
 * after which the checklist shows the step done; a personal step without a date of birth is
 * refused on the device.
 */
package com.brinolix.client.feature.profile.verification

import com.brinolix.client.feature.profile.openFromDrawer
import com.brinolix.client.feature.profile.shows
import com.brinolix.client.feature.profile.signInAsNewUser
import com.brinolix.client.testing.AppTest
import com.brinolix.client.testing.tap
import org.junit.Assert.assertTrue
import org.junit.Test

class KycFormTest : AppTest() {

    @Test
    fun savesTheFinancialStep() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Verification")
        tap("Financial details")
        waitForText("A few questions about your finances.")
        for ((field, choice) in listOf("Employment status" to "Employed", "Annual income" to "10,000–50,000",
            "Source of funds" to "Salary", "Trading experience" to "Less than a year")) {
            tap(field)
            tap(choice)
        }
        tap("Save")

        waitForText("Identity document")
        waitForText("Done")
    }

    @Test
    fun refusesAPersonalStepWithoutADateOfBirth() {
        signInAsNewUser()
        openFromDrawer("Profile")
        tap("Verification")
        tap("Personal details")
        waitForText("Tell us about yourself.")
        tap("Save")

        waitForText("Required")
        assertTrue(shows("Tell us about yourself."))
    }
}
