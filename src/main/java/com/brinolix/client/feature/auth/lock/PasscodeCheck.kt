/*
 * The result of checking a passcode: a match, a wrong entry with the attempts remaining, or a
 * lockout.
 */
package com.brinolix.client.feature.auth.lock

/** Outcome of checking a typed passcode. */
sealed interface PasscodeCheck {
    data object Match : PasscodeCheck

    /** The number of attempts left after this one. */
    data class Wrong(val attemptsLeft: Int) : PasscodeCheck

    data object LockedOut : PasscodeCheck
}
