/*
 * The KYC age rule: a date of birth passes only once the person has turned MIN_AGE (completed
 * years, to the day); a date that isn't ISO yyyy-MM-dd never passes.
 */
package com.brinolix.client.feature.profile.verification

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class KycFormViewModelTest {

    @Test
    fun isAdultFromTheEighteenthBirthday() {
        val today = LocalDate.of(2025, 6, 15)
        assertTrue(KycFormViewModel.isAdult("2007-06-15", today))
        assertFalse(KycFormViewModel.isAdult("2007-06-16", today))
        assertTrue(KycFormViewModel.isAdult("1950-01-01", today))
        assertFalse(KycFormViewModel.isAdult("15/06/2000", today))
    }
}
