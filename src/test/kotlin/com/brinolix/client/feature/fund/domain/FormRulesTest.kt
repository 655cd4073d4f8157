/*
 * The rules of a payment method's form fields: a required field left empty is REQUIRED and an empty
 * optional one passes; lengths, the type's shape and the server's pattern are checked in that
 * order; what is sent keeps only the method's non-blank fields, trimmed.
 */
package com.brinolix.client.feature.fund.domain

import com.brinolix.client.core.model.FormFieldDto
import com.brinolix.client.core.model.FormFieldOptionDto
import com.brinolix.client.core.model.FormFieldType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FormRulesTest {

    /**
     * payer is required with a 100-character maximum, phone is required with no length limits set,
     * and address is optional but must match a pattern.
     */
    private val payer = FormFieldDto("payerName", "Name on the bank account", FormFieldType.TEXT, required = true, maxLength = 100)
    private val phone = FormFieldDto("phone", "Phone", FormFieldType.PHONE, required = true)
    private val address = FormFieldDto("address", "Address", FormFieldType.TEXT, required = false, pattern = "^T[A-Za-z0-9]{33}$")

    @Test
    fun reportsTheFirstProblemOfEachField() {
        // For a required field, blanks only and null are both REQUIRED. An empty optional field
        // passes before its pattern is tried.
        assertEquals(FieldProblem.REQUIRED, FormRules.check(payer, "   "))
        assertEquals(FieldProblem.REQUIRED, FormRules.check(payer, null))
        assertNull(FormRules.check(address, ""))
        // Length is counted after trimming: 101 characters fail, but 100 with blanks around them
        // pass.
        assertEquals(FieldProblem.TOO_LONG, FormRules.check(payer, "x".repeat(101)))
        assertNull(FormRules.check(payer, "  ${"x".repeat(100)}  "))
        // phone sets no maxLength, yet 201 digits give TOO_LONG, so some limit applies when none
        // is given.
        assertEquals(FieldProblem.TOO_LONG, FormRules.check(phone, "1".repeat(201)))
        assertEquals(FieldProblem.TOO_SHORT, FormRules.check(payer.copy(minLength = 3), "ab"))
        assertEquals(FieldProblem.INVALID_PHONE, FormRules.check(phone, "call me"))
        // A phone number may hold a plus sign, spaces, brackets and hyphens. "a@b" fails as an
        // email and "1e5" fails as a number.
        assertNull(FormRules.check(phone, "+44 (7700) 900-123"))
        assertEquals(FieldProblem.INVALID_EMAIL, FormRules.check(phone.copy(type = FormFieldType.EMAIL), "a@b"))
        assertEquals(FieldProblem.INVALID_NUMBER, FormRules.check(phone.copy(type = FormFieldType.NUMBER), "1e5"))
        val bank = phone.copy(type = FormFieldType.SELECT, options = listOf(FormFieldOptionDto("HSBC", "HSBC")))
        // A SELECT value must equal an option exactly, so "hsbc" is refused against "HSBC".
        assertEquals(FieldProblem.INVALID_OPTION, FormRules.check(bank, "hsbc"))
        // The pattern is checked after the other rules. A pattern that is not a valid regex, such
        // as "([", fails nothing.
        assertEquals(FieldProblem.INVALID_FORMAT, FormRules.check(address, "0x123"))
        assertNull(FormRules.check(address.copy(pattern = "(["), "anything"))
    }

    @Test
    fun collectsProblemsAndCleansWhatIsSent() {
        val fields = listOf(payer, phone, address)
        val values = mapOf("payerName" to " Fay Funder ", "phone" to "", "address" to " ", "other" to "x")
        // problems reports failing fields only. The blank optional address and the "other" key,
        // which matches no field, raise nothing.
        assertEquals(mapOf("phone" to FieldProblem.REQUIRED), FormRules.problems(fields, values))
        // cleaned keeps the listed fields with a non-blank value, trimmed. The empty phone, the
        // blank address and "other" are dropped.
        assertEquals(mapOf("payerName" to "Fay Funder"), FormRules.cleaned(fields, values))
    }
}
