package com.brinolix.client.feature.auth.lock

/**
 * What is persisted for a passcode: the derived hash, its salt and the iteration
 * count it was derived with.
 *
 * Not a data class, so equality is referential; hashes are compared via
 * MessageDigest.isEqual.
 */
class StoredPasscode(
    val hash: ByteArray,
    val salt: ByteArray,
    val iterations: Int,
)
