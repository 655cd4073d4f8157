package com.brinolix.client.feature.auth.data

import com.brinolix.client.core.model.MfaMethod
import com.brinolix.client.core.model.OtpChallengeDto

/** State for an in-flight MFA challenge. */
data class PendingMfa(
    val mfaToken: String,
    val method: MfaMethod,
    val challenge: OtpChallengeDto?,
)
