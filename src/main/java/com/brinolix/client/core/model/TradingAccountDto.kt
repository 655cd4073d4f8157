/*
 * Carries one trading account as a serializable value: identity, platform and margin settings,
 * trade permission with an optional block, default volume and a nested summary.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, only the two level fields may be missing from input, because only
 * they have defaults.
 */
@Serializable
data class TradingAccountDto(
    val id: String,
    val number: Long,
    val type: AccountType,
    val platform: TradingPlatform,
    val marginMode: MarginMode,
    val accountTypeId: String,
    val accountTypeName: String,
    val currency: String,
    val leverage: Int,
    val status: TradingAccountStatus,
    val nickname: String?,
    val canTrade: Boolean,
    val tradeBlock: TradeBlockDto?,
    val defaultVolume: String,
    val defaultVolumeSource: TradeSizeSource,
    val summary: AccountSummaryDto,
    val createdAt: String,
    val marginCallLevel: String? = null,
    val stopOutLevel: String? = null,
)
