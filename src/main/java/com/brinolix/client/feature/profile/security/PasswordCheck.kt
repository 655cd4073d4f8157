/*
 * Length counts UTF-16 chars, and isLetter/isDigit accept any Unicode letter or digit, not only
 * ASCII.
 */
package com.brinolix.client.feature.profile.security

/** A password needs 10 to 128 characters with at least one letter and one digit. */
object PasswordCheck {
    fun isValid(password: String): Boolean =
        password.length in 10..128 &&
            password.any { it.isLetter() } &&
            password.any { it.isDigit() }
}
