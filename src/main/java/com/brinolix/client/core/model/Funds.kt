/*
 * Groups fixed fund-handling constants in one singleton object for shared access.
 */
package com.brinolix.client.core.model

/**
 * Fund management policy.
 *
 * - [BASIC_LEVEL_DEPOSIT_LIMIT_USD]: deposit limit for the basic level, in USD.
 * - [WITHDRAWAL_SLA_HOURS]: withdrawal processing window, in hours.
 * - [DEPOSIT_EXPIRY_HOURS]: deposit expiry window, in hours.
 * - [WALLET_CURRENCIES]: supported wallet currencies.
 */
object Funds {
    /**
     * Kept as a String constant, unlike the Int hour values, so numeric comparisons need parsing
     * first.
     */
    const val BASIC_LEVEL_DEPOSIT_LIMIT_USD = "2000"
    const val WITHDRAWAL_SLA_HOURS = 24
    const val DEPOSIT_EXPIRY_HOURS = 72
    val WALLET_CURRENCIES = listOf("USD", "EUR", "GBP")
}
