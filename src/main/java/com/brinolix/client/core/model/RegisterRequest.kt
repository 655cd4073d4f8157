package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Registration payload for kotlinx.serialization: email, password, firstName, lastName,
 * countryCode and acceptTerms have no defaults and must always be supplied, while every nullable
 * field defaults to null and may be left out.
 */
@Serializable
data class RegisterRequest(
    val email: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val countryCode: String,
    val phone: String? = null,
    val language: SupportedLanguage? = null,
    val referralCode: String? = null,
    val partnerCode: String? = null,
    val acceptTerms: Boolean,
    val marketingOptIn: Boolean? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val platform: DevicePlatform? = null,
)
