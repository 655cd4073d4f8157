/*
 * Normalizes a country code and local number into one international string, keeping only digits
 * and rejecting local parts that are too short or combinations that are too long.
 */
package com.brinolix.client.feature.auth.domain

object PhoneNumbers {

    private const val MIN_LOCAL_DIGITS = 6

    /** E.164 allows 15 digits total. */
    private const val MAX_TOTAL_DIGITS = 15

    /**
     * Builds the international form `+<code><local>`.
     *
     * Non-digit characters are dropped from both parts, and leading `0`s are dropped
     * from the local part (`0501234567`).
     */
    fun international(phoneCode: String, local: String): PhoneInput {
        // Only blank input is Empty; input such as "--" is not blank but has no digits, so it
        // becomes Invalid.
        if (local.isBlank()) return PhoneInput.Empty

        val number = local.filter(Char::isDigit).trimStart('0')
        val code = phoneCode.filter(Char::isDigit)
        // Example: code +971 and local 050 123 4567 give 501234567 (9 digits), with a total of 12,
        // so the result is +971501234567.
        val valid = number.length >= MIN_LOCAL_DIGITS &&
            code.length + number.length <= MAX_TOTAL_DIGITS
        return if (valid) PhoneInput.Valid("+$code$number") else PhoneInput.Invalid
    }
}
