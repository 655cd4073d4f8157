/*
 * The three answers to a request for a biometric unlock cipher.
 */
package com.brinolix.client.feature.auth.lock

import javax.crypto.Cipher

/** Outcome of [PasscodeManager.biometricUnlockCipher]. */
sealed interface BiometricCipher {
    /** No biometric unlock is enrolled. */
    data object Unavailable : BiometricCipher

    /** A cipher for the system prompt to authenticate. */
    class Ready(val cipher: Cipher) : BiometricCipher

    /** The key can no longer be used, for example after the biometrics changed; enrollment is dropped. */
    data object Invalidated : BiometricCipher
}
