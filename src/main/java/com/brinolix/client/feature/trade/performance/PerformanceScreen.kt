/*
 * Renders the trading performance screen from the view model's state. PerformancePage picks one
 * view (signed out, accounts failed, no account, loading, or content) and sends user actions
 * either to the view model or to the navigation callbacks. PerformanceContent draws the analytics
 * inside a pull-to-refresh box. It keeps the account and period pickers in a sticky header once
 * analytics exist, and inline above the skeleton or error block before that. Picking the custom
 * period opens a local date-range sheet instead of calling the view model. A day sheet is shown
 * whenever the state carries one.
 */
package com.brinolix.client.feature.trade.performance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxTopBar
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.PerformancePeriod
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.tab.DateRangeSheet
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import java.time.LocalDate
import java.time.YearMonth

@Composable
fun PerformancePage(
    onBack: () -> Unit,
    onStartTrading: () -> Unit,
    onSignIn: () -> Unit,
    viewModel: PerformanceViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen stops observing the view model when it goes to the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the custom-range sheet open across configuration changes. This flag
    // is the only thing that decides whether the sheet shows.
    var customSheet by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(TxTheme.colors.bg),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TxTopBar(
            title = stringResource(R.string.trade_performance_title),
            onBack = onBack,
            actions = {},
        )
        // The branches are checked in order. Signed out wins over everything else. Failed or ready
        // statuses only take over when no accounts are loaded, so a failed refresh with accounts
        // still present falls through to the content.
        when {
            state.accountsStatus == AccountsStatus.SIGNED_OUT ->
                EmptyState(
                    Icons.Rounded.Insights,
                    stringResource(R.string.trade_performance_signed_out_title),
                    stringResource(R.string.trade_performance_signed_out_subtitle),
                    actionLabel = stringResource(R.string.trade_performance_sign_in),
                    onAction = onSignIn,
                )
            state.accountsStatus == AccountsStatus.FAILED && state.accounts.isEmpty() ->
                ErrorBlock(text = stringResource(R.string.trade_accounts_failed), onRetry = viewModel::retryAccounts)
            state.accountsStatus == AccountsStatus.READY && state.accounts.isEmpty() ->
                EmptyState(
                    Icons.Rounded.Insights,
                    stringResource(R.string.trade_performance_no_account_title),
                    stringResource(R.string.trade_performance_no_account_subtitle),
                    actionLabel = stringResource(R.string.trade_performance_start_trading),
                    onAction = onStartTrading,
                )
            // Any remaining status with no selected account shows a spinner. The onSelectPeriod
            // lambda below sends CUSTOM to the local sheet flag and never to
            // viewModel.selectPeriod.
            state.account == null -> LoadingBlock()
            else ->
                PerformanceContent(
                    state = state,
                    onSelectAccount = viewModel::selectAccount,
                    onSelectPeriod = { period ->
                        if (period == PerformancePeriod.CUSTOM) customSheet = true else viewModel.selectPeriod(period)
                    },
                    onRetry = viewModel::retry,
                    onMonthChange = viewModel::showMonth,
                    onDay = viewModel::openDay,
                    onStartTrading = onStartTrading,
                )
        }
    }
    if (customSheet) {
        // today is remembered so it stays fixed while the sheet is open. With no stored custom
        // range, the sheet starts one month before today; minusMonths moves the 31st to the last
        // day of a shorter previous month.
        val today = remember { LocalDate.now() }
        // onPreset does nothing because the sheet runs in customMode. onCustom only forwards the
        // chosen dates, and customSheet is cleared only through onDismiss.
        DateRangeSheet(
            range =
                HistoryRange(
                    HistoryPreset.CUSTOM,
                    state.customStart ?: today.minusMonths(1),
                    state.customEnd ?: today,
                ),
            onPreset = {},
            onCustom = { s, e ->
                viewModel.selectCustom(s, e)
            },
            onDismiss = { customSheet = false },
            customMode = true,
        )
    }
    // Unlike the range sheet, the day sheet is driven by view model state. It stays visible until
    // closeDay clears daySheet.
    state.daySheet?.let { DaySheet(it, viewModel::retryDay, viewModel::closeDay) }
}

/**
 * Lays out the analytics for the selected account. The caller only reaches this once an account
 * exists, but analytics may still be null or loading.
 */
@Composable
private fun PerformanceContent(
    state: PerformanceUiState,
    onSelectAccount: (String) -> Unit,
    onSelectPeriod: (PerformancePeriod) -> Unit,
    onRetry: () -> Unit,
    onMonthChange: (YearMonth) -> Unit,
    onDay: (LocalDate) -> Unit,
    onStartTrading: () -> Unit,
) {
    val analytics = state.analytics
    // The refresh indicator shows during an account refresh or an analytics load, and a pull calls
    // the same retry as the error block.
    PullRefreshBox(
        refreshing = state.accountsStatus == AccountsStatus.REFRESHING || state.loading,
        onRefresh = onRetry,
        stickyHeader =
            if (analytics != null) {
                {
                    // The sticky header appears only once analytics exist. The 0.96 alpha lets
                    // scrolled content show faintly behind the pickers.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(TxTheme.colors.bg.copy(alpha = 0.96f))
                            .padding(horizontal = TxTheme.spacing.screenPadding, vertical = TxTheme.spacing.xs),
                        verticalArrangement = Arrangement.spacedBy(TxTheme.spacing.sm),
                    ) {
                        AccountPicker(state.accounts, state.account, onSelectAccount)
                        PeriodSelector(
                            state.period,
                            routeSafe = state.routeSafe,
                            onSelect = onSelectPeriod,
                        )
                    }
                }
            } else {
                // With no sticky header, the pickers are drawn inline in the fallback column
                // below. This means they appear exactly once in either case.
                null
            },
    ) {
        // If analytics exist but a reload is running, the header pickers stay and a skeleton
        // replaces the body. The error block appears only when analytics are null and nothing is
        // loading.
        if (analytics == null || state.loading) {
            Column {
                if (analytics == null) {
                    Column(
                        Modifier.padding(
                            horizontal = TxTheme.spacing.screenPadding,
                            vertical = TxTheme.spacing.xs,
                        ),
                        verticalArrangement = Arrangement.spacedBy(TxTheme.spacing.sm),
                    ) {
                        AccountPicker(state.accounts, state.account, onSelectAccount)
                        PeriodSelector(
                            state.period,
                            routeSafe = state.routeSafe,
                            onSelect = onSelectPeriod,
                        )
                    }
                }
                if (state.loading) {
                    SkeletonBlock()
                } else {
                    ErrorBlock(text = stringResource(R.string.trade_performance_failed), onRetry = onRetry)
                }
            }
            // Returning early here makes analytics non-null for the rest of the block, so the
            // fields below are read without null checks.
            return@PullRefreshBox
        }
        val trades = analytics.summary.tradeCount
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = TxTheme.spacing.screenPadding)
                .padding(top = TxTheme.spacing.xs),
            verticalArrangement = Arrangement.spacedBy(TxTheme.spacing.md),
        ) {
            // A non-null staleAt marks analytics kept from an earlier load, shown with a warning
            // badge rather than hidden.
            if (state.staleAt != null) {
                StatusBadge(stringResource(R.string.trade_performance_stale), TxTheme.colors.warning)
            }
            // The route-safe notice goes at the top and the delayed notice at the bottom, so
            // exactly one of them is shown.
            if (state.routeSafe) PerformanceNotice(stringResource(R.string.trade_performance_route_safe))
            // The empty state needs both counts to be zero. For example, 0 trades with 2 pending
            // orders still shows the metrics and chart. Its accessibility text reads the win rate
            // as "—" when it is null.
            if (trades == 0 && analytics.summary.pendingOrders == 0) {
                EmptyState(
                    Icons.Rounded.Insights,
                    stringResource(R.string.trade_performance_no_history_title),
                    stringResource(R.string.trade_performance_no_history_subtitle),
                    contentDescription =
                        stringResource(
                            R.string.trade_performance_a11y_metrics,
                            state.period.label,
                            stringResource(R.string.trade_history),
                            analytics.summary.winRate?.toString() ?: "—",
                            MoneyFormatter.signed(analytics.summary.netPnl, analytics.summary.currency),
                        ),
                    actionLabel = stringResource(R.string.trade_performance_start_trading),
                    onAction = onStartTrading,
                )
            } else {
                SummaryMetrics(analytics, state.period.label, stringResource(R.string.trade_history))
                EquityChart(analytics.equityCurve)
                // onJumpLatest reuses onMonthChange with latestMonth. The calendar's retry is the
                // general analytics retry, not a retry for one month.
                CalendarSection(
                    cursor = state.cursor,
                    earliestMonth = state.earliestMonth,
                    activity = state.monthActivity,
                    loadingStatus = state.monthLoadingStatus,
                    range = state.range,
                    retryStatus = state.monthRetryStatus,
                    onMonthChange = onMonthChange,
                    onRetry = onRetry,
                    onDay = onDay,
                    onJumpLatest = { onMonthChange(state.latestMonth) },
                )
                ActivityTimeline(analytics.activities)
                TradeHistorySection(analytics, state.symbolFilter)
            }
            // The delayed-data notice closes the scroll column, below the trade history.
            if (!state.routeSafe) {
                PerformanceNotice(stringResource(R.string.trade_performance_delayed_notice))
            }
        }
    }
}
