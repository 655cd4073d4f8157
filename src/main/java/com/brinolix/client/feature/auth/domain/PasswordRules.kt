/*
 * Scores a password against three separate rules so each can be reported; valid holds only when
 * all three pass, and letters and digits include any Unicode ones.
 */
package com.brinolix.client.feature.auth.domain

object PasswordRules {
    const val MIN_LENGTH = 10

    data class Result(val longEnough: Boolean, val hasLetter: Boolean, val hasDigit: Boolean) {
        val valid: Boolean get() = longEnough && hasLetter && hasDigit
    }

    /** Length between [MIN_LENGTH] and 128, at least one letter and one digit. */
    fun check(password: String): Result = Result(
        longEnough = password.length in MIN_LENGTH..128,
        hasLetter = password.any(Char::isLetter),
        hasDigit = password.any(Char::isDigit),
    )
}
