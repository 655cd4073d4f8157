/*
 * Builds the localized text for the trade performance screen from account, period and performance
 * data. Each function reads string resources, so it can only run inside composition. The custom
 * period label takes its range from the UI state, while the data range parses the DTO's date
 * strings through PerformanceUi.parseDate.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

// Falls back to the account number when no nickname is set.
@Composable
@ReadOnlyComposable
private fun accountLabel(account: TradingAccountDto): String =
    stringResource(
        R.string.trade_performance_account_label,
        account.nickname ?: "#${account.number}",
        stringResource(
            if (account.type == AccountType.DEMO) R.string.trade_performance_demo
            else R.string.trade_performance_real
        ),
        account.currency,
    )

/**
 * Each period maps to a fixed label except CUSTOM, which depends on the UI state. This when is
 * used as an expression, so it must cover every PerformancePeriod value.
 */
@Composable
@ReadOnlyComposable
private fun periodLabel(period: PerformancePeriod, state: PerformanceUiState): String =
    when (period) {
        PerformancePeriod.TODAY -> stringResource(R.string.trade_performance_period_today)
        PerformancePeriod.WEEK -> stringResource(R.string.trade_performance_period_week)
        PerformancePeriod.MONTH -> stringResource(R.string.trade_performance_period_month)
        PerformancePeriod.THREE_MONTHS -> stringResource(R.string.trade_performance_period_three_months)
        PerformancePeriod.YEAR -> stringResource(R.string.trade_performance_period_year)
        PerformancePeriod.ALL -> stringResource(R.string.trade_performance_period_all)
        PerformancePeriod.CUSTOM -> {
            // Copying into locals lets the null check below smart-cast both values to LocalDate.
            val start = state.customStart
            val end = state.customEnd
            // Shows the chosen range once both ends are set, otherwise the generic label.
            if (start != null && end != null) {
                stringResource(R.string.trade_performance_range, shortDate(start), shortDate(end))
            } else {
                stringResource(R.string.trade_performance_period_custom)
            }
        }
    }

@Composable
private fun rangeText(data: PerformanceDto): String {
    val start = PerformanceUi.parseDate(data.startDate)
    val end = PerformanceUi.parseDate(data.endDate)
    // Both dates must parse. If either is null, the range text is empty rather than half shown.
    if (start != null && end != null) {
        return stringResource(R.string.trade_performance_range, TradeFormat.date(start), TradeFormat.date(end))
    }
    return ""
}

/**
 * Unpadded day and abbreviated month in the device locale, with the year dropped: in English, day
 * 5 of March gives "5 Mar". A new formatter is built on every call.
 */
private fun shortDate(d: LocalDate): String =
    DateTimeFormatter.ofPattern("d MMM", Locale.getDefault()).format(d)
