/*
 * Renders the trade performance screen from one PerformanceUiState: a padded header with the
 * account selector, period chips and the loaded date range, then a body picked from whether data,
 * loading and error are present. Every user action goes straight out through a callback. The only
 * state the screen keeps itself is the body's scroll position.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.tradeErrorText
import java.time.LocalDate
import java.time.YearMonth

// Account and period selection on top, then the loading, error, empty or detail state.
@Composable
private fun PerformanceContent(
    state: PerformanceUiState,
    onSelectAccount: (String) -> Unit,
    onSelectPeriod: (PerformancePeriod) -> Unit,
    onRetry: () -> Unit,
    onMonth: (YearMonth) -> Unit,
    onDay: (LocalDate) -> Unit,
    onStartTrading: () -> Unit,
) {
    // Local copies let the null checks in the when below smart-cast data to non-null in its later
    // branches.
    val data = state.data
    val error = state.error
    Column(Modifier.fillMaxSize()) {
        Column(Modifier.padding(horizontal = TxSpace.gutter)) {
            AccountSelector(state, onSelectAccount)
            Spacer(Modifier.height(TxSpace.s3))
            // Each chip is keyed by the enum name and turned back with PerformancePeriod.valueOf,
            // so chip keys must stay exact PerformancePeriod names or valueOf throws.
            ChoiceChips(
                items = PerformanceUi.PERIODS.map { p ->
                    FilterChipItem(p.name, periodLabel(p, state), selected = p == state.period)
                },
                onSelect = { name -> onSelectPeriod(PerformancePeriod.valueOf(name)) },
            )
            // The range line appears only once data exists, so during a first load the header
            // shows just the selectors.
            data?.let { dto ->
                Text(
                    text = rangeText(dto),
                    style = TxType.bodyS,
                    color = TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(top = TxSpace.s3),
                )
            }
        }

        // This thin bar shows only when reloading over existing data, for example after switching
        // period, so the old figures stay on screen instead of giving way to the full loading
        // block.
        if (state.loading && data != null) {
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s3),
                color = TxTheme.colors.primary,
                trackColor = TxTheme.colors.surface2,
            )
        }

        when {
            // Branch order matters here: with no data, loading wins over error, so a retry that
            // sets loading shows the spinner even while the old error is still set.
            data == null && state.loading -> LoadingBlock()
            data == null && error != null -> ErrorBlock(
                message = tradeErrorText(error),
                onRetry = onRetry,
            )
            // No data, not loading and no error draws nothing below the header.
            data == null -> Unit
            // Zero trades shows the empty state instead of the charts, and its description differs
            // for DEMO accounts versus every other account type.
            data.summary.trades == 0 -> EmptyState(
                icon = Icons.Rounded.Insights,
                title = stringResource(R.string.trade_performance_empty_title),
                description = stringResource(
                    if (data.accountType == AccountType.DEMO)
                        R.string.trade_performance_empty_demo
                    else
                        R.string.trade_performance_empty_real,
                ),
                actionLabel = stringResource(R.string.trade_performance_start_trading),
                onAction = onStartTrading,
            )
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = TxSpace.gutter)
                    .padding(bottom = TxSpace.s8),
            ) {
                val dto = data
                SummaryCards(dto)
                Details(dto)
                // The calendar section is drawn only when a month is set, and state.months is
                // passed to it along with that month.
                state.month?.let { month ->
                    PnlCalendar(dto, month, state.months, onMonth, onDay)
                }
                BalanceChart(dto.balanceCurve, dto.currency)
                SymbolBars(dto)
                WeekdayBars(dto)
                HourBars(dto)
                // The best/worst block reuses onDay, so it and the calendar lead to the same day
                // callback.
                BestWorst(dto, onDay)
                LongShort(dto)
            }
        }
    }
}
