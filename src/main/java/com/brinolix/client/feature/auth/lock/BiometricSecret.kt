package com.brinolix.client.feature.auth.lock

/**
 * What is persisted for biometric unlock: the IV and ciphertext of the wrapped secret and the
 * secret's SHA-256 hash.
 *
 * Not a data class, so equality is referential; hashes are compared via
 * MessageDigest.isEqual.
 */
class BiometricSecret(
    val iv: ByteArray,
    val cipherText: ByteArray,
    val secretHash: ByteArray,
)
