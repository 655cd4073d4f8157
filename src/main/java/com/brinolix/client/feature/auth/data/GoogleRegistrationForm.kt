package com.brinolix.client.feature.auth.data

/** The extra fields collected for a Google sign-up. */
data class GoogleRegistrationForm(
    val firstName: String,
    val lastName: String,
    val countryCode: String,
    val phone: String?,
    val referralCode: String?,
    val marketingOptIn: Boolean,
    /** The partner code bound to this attempt, if any. */
    val partnerCode: String? = null,
)
