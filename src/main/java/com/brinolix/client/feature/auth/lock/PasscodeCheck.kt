/*
 * The result of checking a passcode: a match, a wrong entry with the attempts remaining, or a
 * lockout.
 */
package com.brinolix.client.feature.auth.lock

/** Result of a passcode [PasscodeManager.check]. */
sealed interface PasscodeCheck {
    /**
     * The attempt count has already been reset to zero when this is returned.
     */
    data object Match : PasscodeCheck

    /** Wrong, with [attemptsLeft] tries remaining before lockout. */
    data class Wrong(val attemptsLeft: Int) : PasscodeCheck

    /** No passcode exists or all tries are used up. */
    data object LockedOut : PasscodeCheck
}
