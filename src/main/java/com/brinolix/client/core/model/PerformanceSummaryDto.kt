/*
 * Describes trading performance statistics as a serializable data carrier with no behaviour of its
 * own. Counts are plain Ints, while money amounts and ratios are Strings that callers must parse
 * before doing arithmetic. Nullable fields such as winRate or largestWin may hold null.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so decoding needs every field present in the input, nullable
 * ones included, unless the Json configuration allows missing nulls.
 */
@Serializable
data class PerformanceSummaryDto(
    val trades: Int,
    val wins: Int,
    val losses: Int,
    val breakeven: Int,
    val netProfit: String,
    val grossProfit: String,
    val grossLoss: String,
    val profit: String,
    val commission: String,
    val swap: String,
    val winRate: String?,
    val profitFactor: String?,
    val averageWin: String?,
    val averageLoss: String?,
    val averageTrade: String?,
    val averageR: String?,
    val tradesWithStopLoss: Int,
    val largestWin: PerformanceTradeRefDto?,
    val largestLoss: PerformanceTradeRefDto?,
    val longestWinStreak: Int,
    val longestLossStreak: Int,
    val maxDrawdown: String,
    val maxDrawdownPercent: String?,
    val bestSymbol: String?,
    val worstSymbol: String?,
    val deposit: String,
    val withdrawal: String,
    val startBalance: String,
    val endBalance: String
)
