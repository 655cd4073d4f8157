/*
 * Purposes are serialized by constant name, so renaming an entry changes its wire value in
 * OtpChallengeDto.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Purposes an OTP can be issued for.
 */
@Serializable
enum class OtpPurpose {
    LOGIN,
    PASSWORDLESS_LOGIN,
    VERIFY_EMAIL,
    VERIFY_PHONE,
    RESET_PASSWORD,
    CHANGE_PASSWORD,
    ENABLE_MFA,
    DISABLE_MFA,
    WITHDRAWAL,
    STAFF_LOGIN
}
