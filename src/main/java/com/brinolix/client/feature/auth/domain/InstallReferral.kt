package com.brinolix.client.feature.auth.domain

/**
 * Codes taken from the install referrer: `ref` becomes [referralCode] and `ib` becomes
 * [partnerCode]. Either may be absent.
 */
data class InstallReferral(
    val referralCode: String?,
    val partnerCode: String?,
)
