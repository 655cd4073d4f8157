/*
 * How a rejected funding call is read: field reasons keyed by the form's field (the `fields.` prefix
 * dropped) so the form shows them under its inputs, next steps picked out for the verification
 * gate, and a line of its own only for what no shown field covers.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.model.ApiError
import com.brinolix.client.core.model.ApiErrorDetail
import com.brinolix.client.core.model.NextStep
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FundsErrorTest {

    @Test
    fun keysFieldReasonsByFieldAndKeepsNextStepsForTheGate() {
        val missing = FundsError.rejected(ApiError("VALIDATION_FAILED", "Name on the bank account is required",
            listOf(ApiErrorDetail("fields.payerName", "REQUIRED", "Name on the bank account is required"))))
        assertEquals(mapOf("payerName" to "Name on the bank account is required"), missing.fieldErrors)
        assertFalse(missing.needsOwnMessage(setOf("amount", "payerName")))
        assertTrue(missing.needsOwnMessage(setOf("amount")))

        val belowMin = FundsError.rejected(ApiError("AMOUNT_BELOW_MIN", "The minimum is 50",
            listOf(ApiErrorDetail("amount", "AMOUNT_BELOW_MIN", "Below minimum"))))
        assertEquals(mapOf("amount" to "The minimum is 50 (Below minimum)"), belowMin.fieldErrors)

        val gate = FundsError.rejected(ApiError("EMAIL_NOT_VERIFIED", "Verify your email before depositing",
            listOf(ApiErrorDetail(null, null, "VERIFY_EMAIL"))))
        assertEquals(listOf(NextStep.VERIFY_EMAIL), gate.nextSteps)
        assertTrue(gate.needsVerification)
        assertFalse(gate.needsOwnMessage(emptySet()))
        assertTrue(FundsError.Network.needsOwnMessage(setOf("amount")))
    }
}
