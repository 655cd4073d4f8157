/*
 * Holds the passcode length and attempt limit. A complete passcode is exactly six digits, and only
 * complete passcodes can be judged too simple.
 */
package com.brinolix.client.feature.auth.lock

/** Pure rules for passcode entry. */
object PasscodeRules {
    const val LENGTH = 6

    const val MAX_ATTEMPTS = 5

    fun isComplete(passcode: String): Boolean =
        passcode.length == LENGTH && passcode.all(Char::isDigit)

    /**
     * A complete passcode is too simple when all its digits are the same, or when
     * they form a run that steps up or down by one.
     */
    fun isTooSimple(passcode: String): Boolean {
        if (!isComplete(passcode)) return false
        val digits = passcode.map { it - '0' }
        // For 345678 the steps are all 1, giving {1}, which is rejected. For 112233 they give {0,
        // 1}, which passes.
        val steps = digits.zipWithNext { a, b -> b - a }.toSet()
        return steps == setOf(0) || steps == setOf(1) || steps == setOf(-1)
    }
}
