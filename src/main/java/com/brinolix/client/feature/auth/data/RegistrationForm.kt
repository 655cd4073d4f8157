package com.brinolix.client.feature.auth.data

/** Everything the Register screen collects. */
data class RegistrationForm(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val countryCode: String,
    val phone: String?,
    val referralCode: String?,
    val marketingOptIn: Boolean,
    val partnerCode: String? = null,
)
