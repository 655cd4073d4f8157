package com.brinolix.client.feature.auth.data

/**
 * State for a Google sign-in that arrived without the details needed for registration.
 * [missing] names what still has to be collected.
 */
data class PendingGoogleSignup(
    val idToken: String,
    val email: String,
    val firstName: String?,
    val lastName: String?,
    val missing: List<String> = emptyList(),
) {
    /** Shows only the email and the missing fields; the token and names are left out. */
    override fun toString(): String = "PendingGoogleSignup(email=$email, missing=$missing)"
}
