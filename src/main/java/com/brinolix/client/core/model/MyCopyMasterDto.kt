/*
 * Serializable record whose defaults describe a disabled state: status NONE, no share, zero
 * followers, no account.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Keys missing from the decoded input take these defaults; percentages are kept as strings.
 */
@Serializable
data class MyCopyMasterDto(
    val enabled: Boolean = false,
    val status: String = "NONE",
    val sharePercent: String? = null,
    val maxSharePercent: String = "0",
    val followers: Int = 0,
    val accountId: String? = null,
    val accountNumber: Long? = null,
)
