/*
 * Sealed parent of the answers to a sign-in: tokens issued (OK), a second factor required
 * (MFA_REQUIRED) or a Google account that still has to sign up (SIGNUP_REQUIRED). The subtype is
 * picked by the serial name in the JSON "type" key.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Answer of `auth/login`, `auth/google` and `auth/passwordless/verify`: [AuthSuccessResponse],
 * [MfaRequiredResponse] or [GoogleSignupRequiredResponse].
 */
@Serializable
sealed interface LoginResponse
