/*
 * Manages a passcode with a five-try lockout and an optional biometric unlock that rests on a
 * hardware key from BiometricKeys, persisting everything through PasscodeStore. The failed-attempt
 * count is state shared by check and completeBiometricUnlock, and each resets it to zero on
 * success. Enrollment runs in order: biometricEnrollmentCipher, an outside authentication that
 * unlocks the cipher, then completeBiometricEnrollment, which encrypts a random secret and stores
 * its IV, ciphertext and hash. Unlock mirrors that order: biometricUnlockCipher rebuilds a cipher
 * from the stored IV, and completeBiometricUnlock decrypts the secret and compares hashes.
 */
package com.brinolix.client.feature.auth.lock

import java.io.IOException
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.ProviderException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

/**
 * Owns the passcode and biometric-unlock lifecycle on top of [PasscodeStore] and [BiometricKeys].
 *
 * Biometric unlock wraps a random `secret` with a hardware key from [BiometricKeys]. Releasing
 * it and matching its stored hash proves a successful biometric authentication.
 */
@Singleton
class PasscodeManager @Inject internal constructor(
    private val store: PasscodeStore,
    private val keys: BiometricKeys,
) {
    val isPasscodeSet: Flow<Boolean> = store.isPasscodeSet
    val isBiometricEnabled: Flow<Boolean> = store.isBiometricEnabled

    /** Hash and persist a new passcode. */
    suspend fun setPasscode(passcode: String) {
        // A rejected passcode throws IllegalArgumentException before any hashing, so nothing is
        // saved.
        require(PasscodeRules.isComplete(passcode)) { "The passcode must have 6 digits" }
        val stored = withContext(Dispatchers.Default) { PasscodeHasher.create(passcode) }
        store.savePasscode(stored)
    }

    /**
     * Verify [passcode]. A match resets the failure count; a miss increments it. With no passcode
     * set there is nothing to be right about, so verification is a [PasscodeCheck.LockedOut].
     */
    suspend fun check(passcode: String): PasscodeCheck {
        // A missing passcode returns early and leaves the attempt counter untouched.
        val stored = store.passcode() ?: return PasscodeCheck.LockedOut
        val previous = store.failedAttempts()
        // At most 5 attempts before lockout; once locked out, no passcode is accepted.
        if (previous >= PasscodeRules.MAX_ATTEMPTS) return PasscodeCheck.LockedOut
        // Hashing runs on the default dispatcher so the caller's thread is not blocked by the
        // hash.
        val matches = withContext(Dispatchers.Default) { PasscodeHasher.matches(passcode, stored) }
        if (matches) {
            store.setFailedAttempts(0)
            return PasscodeCheck.Match
        }
        // Example: with 3 earlier misses, failed becomes 4 and left becomes 1, giving Wrong(1);
        // with 4 earlier misses, left becomes 0, giving LockedOut, and every later call stops at
        // the early return above.
        val failed = previous + 1
        store.setFailedAttempts(failed)
        // At most 5 attempts before lockout.
        val left = PasscodeRules.MAX_ATTEMPTS - failed
        return if (left > 0) PasscodeCheck.Wrong(left) else PasscodeCheck.LockedOut
    }

    /** Open a cipher for a biometric unlock, relying on the enrolled hardware key. */
    suspend fun biometricUnlockCipher(): BiometricCipher {
        // Without a stored secret no key is touched and the caller gets Unavailable rather than
        // Invalidated.
        val secret = store.biometricSecret() ?: return BiometricCipher.Unavailable
        // Any of the three exception types becomes null, which is then handled as a key that can
        // no longer be used.
        val cipher = withContext(Dispatchers.IO) {
            try {
                keys.unlockCipher(secret.iv)
            } catch (e: GeneralSecurityException) {
                null
            } catch (e: ProviderException) {
                null
            } catch (e: IllegalStateException) {
                null
            }
        }
        return if (cipher != null) {
            BiometricCipher.Ready(cipher)
        } else {
            // The hardware key can no longer be used; drop the biometric enrollment.
            disableBiometric()
            BiometricCipher.Invalidated
        }
    }

    /** Finish a biometric unlock: the cipher must release the stored secret. */
    suspend fun completeBiometricUnlock(cipher: Cipher): Boolean {
        // A failed biometric unlock returns false without raising the passcode attempt count.
        val secret = store.biometricSecret() ?: return false
        val recovered = withContext(Dispatchers.Default) {
            finalOrNull(cipher, secret.cipherText)
        } ?: return false
        // The hardware-released secret must hash to the value we wrapped.
        val matches = MessageDigest.isEqual(recovered.sha256(), secret.secretHash)
        // The reset also applies when the count is already at 5, so a matching biometric unlock
        // clears a passcode lockout.
        if (matches) store.setFailedAttempts(0)
        return matches
    }

    // -----------------------------------------------------------------------------------
    // Enrolling biometrics
    // -----------------------------------------------------------------------------------

    /** Open a fresh cipher for enrolling, or null if none can be created. */
    suspend fun biometricEnrollmentCipher(): Cipher? = withContext(Dispatchers.IO) {
        // A null result means enrollment cannot start; nothing is stored at this point.
        try {
            keys.enrollmentCipher()
        } catch (e: GeneralSecurityException) {
            null
        } catch (e: ProviderException) {
            null
        } catch (e: IllegalStateException) {
            null
        }
    }

    /**
     * Generate the unlock secret, wrap it with the just-authenticated [cipher], and store
     * the result together with the secret's hash.
     */
    suspend fun completeBiometricEnrollment(cipher: Cipher): Boolean {
        // A fresh secret is made for each enrollment, and only its encrypted form and its hash are
        // persisted.
        val secret = ByteArray(SECRET_BYTES).also { SecureRandom().nextBytes(it) }
        val wrapped = withContext(Dispatchers.Default) {
            finalOrNull(cipher, secret)
        } ?: return false
        // cipher.iv is stored because biometricUnlockCipher later passes it to keys.unlockCipher
        // to rebuild a matching cipher.
        store.saveBiometricSecret(
            BiometricSecret(iv = cipher.iv, cipherText = wrapped, secretHash = secret.sha256())
        )
        return true
    }

    /** Turn biometric unlock off: forget the stored secret and the hardware key. */
    suspend fun disableBiometric() {
        // The store is cleared first, so biometric unlock is off even if deleting the key then
        // fails.
        store.clearBiometric()
        deleteKeyQuietly()
    }

    /** Reset everything: passcode, biometric, and the hardware key. */
    suspend fun wipe() {
        store.clearAll()
        deleteKeyQuietly()
    }

    /**
     * Only GeneralSecurityException and IOException are swallowed; any other exception reaches the
     * caller after the store is already cleared.
     */
    private suspend fun deleteKeyQuietly() {
        withContext(Dispatchers.IO) {
            try {
                keys.deleteKey()
            } catch (e: GeneralSecurityException) {
            } catch (e: IOException) {
            }
        }
    }

    /** Runs [Cipher.doFinal] on [input], or returns null if the cipher fails. */
    private fun finalOrNull(cipher: Cipher, input: ByteArray): ByteArray? =
        try {
            // doFinal finishes the operation begun on this cipher, so each unlocked cipher serves
            // a single enroll or unlock call.
            cipher.doFinal(input)
        } catch (e: GeneralSecurityException) {
            null
        } catch (e: IllegalStateException) {
            null
        }

    private fun ByteArray.sha256(): ByteArray = MessageDigest.getInstance("SHA-256").digest(this)

    private companion object {
        // Length in bytes of the random unlock secret created in completeBiometricEnrollment.
        const val SECRET_BYTES = 32
    }
}
