/*
 * Models the four outcomes of the Google sign-in request as a sealed set, so callers can match on
 * them exhaustively. Only Token carries identity data.
 */
package com.brinolix.client.feature.auth.google

/**
 * Result of the platform-side Google flow: a Google ID token on success.
 */
sealed interface GoogleIdResult {
    class Token(
        val idToken: String,
        val email: String,
        val givenName: String?,
        val familyName: String?,
    ) : GoogleIdResult {
        // Keeps the ID token out of string output.
        override fun toString(): String = "Token(email=$email)"
    }

    /** No credential is available for the request. */
    data object NoAccount : GoogleIdResult

    /** The user dismissed the account picker. */
    data object Cancelled : GoogleIdResult

    /**
     * Covers any other failure, keeping the underlying message, which may be null.
     */
    data class Unavailable(val message: String?) : GoogleIdResult
}
