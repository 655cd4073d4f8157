/*
 * Hashes passcodes with salted PBKDF2-HMAC-SHA256. create draws a random 16-byte salt and derives
 * a 256-bit key at ITERATIONS rounds. matches re-derives the key from the stored salt and count,
 * then compares.
 */
package com.brinolix.client.feature.auth.lock

import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Derives and checks passcode hashes with PBKDF2. The derivation is deliberately
 * slow and should not run on the UI thread.
 */
object PasscodeHasher {
    private const val ALGORITHM = "PBKDF2WithHmacSHA256"
    private const val SALT_BYTES = 16
    private const val KEY_BITS = 256

    /** PBKDF2 iteration count used for newly created passcodes. */
    const val ITERATIONS = 100_000

    fun create(passcode: String): StoredPasscode {
        // A fresh salt for each passcode means two equal passcodes still store different hashes.
        val salt = ByteArray(SALT_BYTES).also(SecureRandom()::nextBytes)
        return StoredPasscode(hash(passcode, salt, ITERATIONS), salt, ITERATIONS)
    }

    /**
     * Constant-time so that timing leaks nothing about how many leading digits were
     * right.
     */
    fun matches(passcode: String, stored: StoredPasscode): Boolean {
        // This uses the stored iteration count, not ITERATIONS, so a hash made with a different
        // count still verifies.
        val expected = hash(passcode, stored.salt, stored.iterations)
        return MessageDigest.isEqual(expected, stored.hash)
    }

    private fun hash(passcode: String, salt: ByteArray, iterations: Int): ByteArray {
        val spec = PBEKeySpec(passcode.toCharArray(), salt, iterations, KEY_BITS)
        // clearPassword runs even when the factory throws, for example when the algorithm is
        // unavailable.
        return try {
            SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).encoded
        } finally {
            // Don't leave the cleartext sitting in the spec.
            spec.clearPassword()
        }
    }
}
