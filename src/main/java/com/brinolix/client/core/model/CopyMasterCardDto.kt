/*
 * Describes a copy master card for kotlinx serialization; ratios and percentages stay strings, and
 * missing fields default to zero counts, null, empty memberSince or false.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
data class CopyMasterCardDto(
    val id: String,
    val displayName: String,
    val sharePercent: String,
    val followers: Int = 0,
    val trades: Int = 0,
    val winRate: String? = null,
    val profitFactor: String? = null,
    val maxDrawdownPercent: String? = null,
    val memberSince: String = "",
    val profileUrl: String? = null,
    val following: Boolean = false,
)
