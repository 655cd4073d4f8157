/*
 * Constants for password validation: length bounds and whether a letter and a digit are required.
 */
package com.brinolix.client.core.model

/**
 * Password length and character requirements.
 */
object PasswordPolicy {
    const val MIN_LENGTH = 10
    const val MAX_LENGTH = 128
    const val REQUIRE_LETTER = true
    const val REQUIRE_DIGIT = true
}
