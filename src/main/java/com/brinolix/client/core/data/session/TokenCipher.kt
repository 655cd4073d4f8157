/*
 * Encrypts the stored session blob and decrypts it again; SessionTokenStore never writes tokens in
 * the clear.
 */
package com.brinolix.client.core.data.session

/**
 * Symmetric encryption of a string into a printable string.
 */
interface TokenCipher {

    /** Encrypts [plaintext]; the result is safe to store as a preference string. */
    fun encrypt(plaintext: String): String

    /** Decrypts what [encrypt] produced; null when [ciphertext] is corrupt or the key is gone. */
    fun decrypt(ciphertext: String): String?
}
