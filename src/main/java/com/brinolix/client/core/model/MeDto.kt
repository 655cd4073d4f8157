/*
 * Holds the signed-in client's profile as decoded from JSON, covering contact details and their
 * verification flags, MFA and KYC state, status, category, language and account flags.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Only hasPassword, googleLinked and avatarUrl have defaults, so only those keys may be absent
 * from the payload; createdAt stays an unparsed string.
 */
@Serializable
data class MeDto(
    val id: String,
    val email: String,
    val emailVerified: Boolean,
    val phone: String?,
    val phoneVerified: Boolean,
    val firstName: String,
    val lastName: String,
    val countryCode: String,
    val language: SupportedLanguage,
    val timezone: String?,
    val status: ClientStatus,
    val category: ClientCategory,
    val mfaEnabled: Boolean,
    val mfaMethod: MfaMethod?,
    val kyc: KycStateDto,
    val referralCode: String,
    val hasPassword: Boolean = true,
    val googleLinked: Boolean = false,
    val avatarUrl: String? = null,
    val flags: ClientFlagsDto,
    val createdAt: String,
)
