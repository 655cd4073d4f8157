/*
 * Carries one account's performance report for a period as a serializable value, with a summary,
 * breakdowns by symbol, day, weekday, hour and side, and a balance curve.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails with a MissingFieldException when any field is
 * absent.
 */
@Serializable
data class PerformanceDto(
    val accountId: String,
    val accountNumber: Int,
    val accountType: AccountType,
    val currency: String,
    val period: PerformancePeriod,
    val timeZone: String,
    val startDate: String,
    val endDate: String,
    val from: String,
    val to: String,
    val summary: PerformanceSummaryDto,
    val bySymbol: List<PerformanceSymbolDto>,
    val byDay: List<PerformanceDayDto>,
    val byWeekday: List<PerformanceWeekdayDto>,
    val byHour: List<PerformanceHourDto>,
    val long: PerformanceSideDto,
    val short: PerformanceSideDto,
    val balanceCurve: List<BalancePointDto>,
)
