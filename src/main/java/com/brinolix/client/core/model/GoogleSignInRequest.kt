/*
 * Holds a Google ID token plus optional sign-up and device details as a kotlinx-serializable
 * payload, and its toString shows only the country code and terms flag.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only idToken is required; every other field defaults to null, so a caller can send the token
 * alone.
 */
@Serializable
data class GoogleSignInRequest(
    val idToken: String,
    val countryCode: String? = null,
    val acceptTerms: Boolean? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phone: String? = null,
    val language: SupportedLanguage? = null,
    val referralCode: String? = null,
    val partnerCode: String? = null,
    val marketingOptIn: Boolean? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val platform: DevicePlatform? = null,
) {
    // Leaves out the token and personal fields.
    override fun toString(): String =
        "GoogleSignInRequest(countryCode=" + countryCode + ", acceptTerms=" + acceptTerms + ")"
}
