/*
 * The close-account rule: a request goes out only with a reason chosen and the confirmation word
 * typed (any case, surrounding spaces ignored), and not twice while one is being sent.
 */
package com.brinolix.client.feature.profile.closure

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloseAccountUiStateTest {

    @Test
    fun needsAReasonAndTheConfirmationWord() {
        val reason = ClosureReason.entries.first()
        assertFalse(CloseAccountUiState(confirmation = "CLOSE").canSubmit)
        assertFalse(CloseAccountUiState(reason = reason).canSubmit)
        assertFalse(CloseAccountUiState(reason = reason, confirmation = "CLOS").canSubmit)
        assertFalse(CloseAccountUiState(reason = reason, confirmation = "CLOSED").canSubmit)
        assertTrue(CloseAccountUiState(reason = reason, confirmation = " close ").canSubmit)
        assertFalse(CloseAccountUiState(reason = reason, confirmation = "CLOSE", submitting = true).canSubmit)
    }
}
