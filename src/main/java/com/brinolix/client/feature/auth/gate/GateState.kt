package com.brinolix.client.feature.auth.gate

/**
 * What the gate is currently showing.
 */
sealed interface GateState {
    /** No session, carrying the (nullable) notice. */
    data class SignedOut(val notice: SignedOutNotice?) : GateState

    /** Signed in without a passcode: create one. */
    data object CreatePasscode : GateState

    /** Signed in without a passcode while the email still needs verifying. */
    data object VerifyEmail : GateState

    /** The splash screen, shown while startup is checking or when locked without a passcode. */
    data object Splash : GateState

    /** A signed-in session with a passcode, possibly locked. */
    data class Session(val locked: Boolean) : GateState

    /** A mandatory update is required before anything else is shown. */
    data object UpdateRequired : GateState
}
