/*
 * Lists the reasons the signed-out gate can give; GateState.SignedOut carries one or null.
 */
package com.brinolix.client.feature.auth.gate

/**
 * Why the app is showing the signed-out gate: carried as a field on [GateState.SignedOut].
 */
enum class SignedOutNotice {
    SESSION_EXPIRED,

    SESSION_REVOKED,

    TOO_MANY_ATTEMPTS,

    PASSCODE_RESET,
}
