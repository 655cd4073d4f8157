package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/** Asks for the MFA code tied to [mfaToken] to be sent again. */
@Serializable
data class MfaResendRequest(val mfaToken: String)
