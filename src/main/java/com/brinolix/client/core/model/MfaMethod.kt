/*
 * Serializable set of second-factor methods: email code, SMS code, or TOTP.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class MfaMethod {
    EMAIL_OTP,
    SMS_OTP,
    TOTP
}
