package com.brinolix.client.feature.auth.passcode

/** Stage of the passcode-management (setup) flow. */
enum class PasscodeStage {
    /** Enter the currently-saved passcode. */
    CURRENT,

    /** Enter the new passcode. */
    NEW,

    /** Re-enter the new passcode to confirm it matches. */
    CONFIRM,

    /** Offer to enable biometric unlock with the freshly set passcode. */
    BIOMETRIC_OFFER,
}
