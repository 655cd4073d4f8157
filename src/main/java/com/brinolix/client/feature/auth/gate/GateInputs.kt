package com.brinolix.client.feature.auth.gate

/**
 * The live inputs [toGateState] folds into a [GateState]. The [Startup] signals stay separate.
 * [notice] is carried into [GateState.SignedOut]; the other states drop it.
 */
data class GateInputs(
    val signedIn: Boolean,
    val passcodeSet: Boolean,
    val verifyEmail: Boolean,
    val locked: Boolean,
    val notice: SignedOutNotice?,
)
