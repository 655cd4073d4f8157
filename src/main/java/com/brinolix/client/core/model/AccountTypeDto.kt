/*
 * Describes one account type offering as a serializable record, keeping money amounts as strings.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding needs every non-null field present in the input.
 */
@Serializable
data class AccountTypeDto(
    val id: String,
    val code: String,
    val name: String,
    val description: String,
    val accountType: AccountType,
    val platform: TradingPlatform,
    val marginMode: MarginMode,
    val currencies: List<String>,
    val leverageOptions: List<Int>,
    val defaultLeverage: Int,
    val minFirstDeposit: String,
    val commissionPerLot: String,
    val spreadFromPips: String?,
    val swapFree: Boolean
)
