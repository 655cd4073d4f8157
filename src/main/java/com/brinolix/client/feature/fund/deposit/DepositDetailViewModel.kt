package com.brinolix.client.feature.fund.deposit

/**
 * Loose format check for a transaction hash: an optional `0x` prefix followed by
 * 16 to 128 alphanumeric characters.
 */
internal fun looksLikeTxHash(value: String) = Regex("^(0x)?[A-Za-z0-9]{16,128}$").matches(value)
