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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxType
import androidx.compose.runtime.ReadOnlyComposable
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.feature.trade.format.TradeFormat
import java.time.format.DateTimeFormatter
import java.util.Locale
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import com.brinolix.client.feature.trade.ui.pnlColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.SectionTitle
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import com.brinolix.client.core.model.BalancePointDto
import androidx.compose.foundation.layout.width
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.geometry.Size
import java.time.DayOfWeek
import java.time.format.TextStyle
import kotlin.math.abs
import kotlin.ranges.coerceIn
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import com.brinolix.client.core.model.PerformanceTradeRefDto
import com.brinolix.client.feature.trade.ui.sideLabel
import java.time.ZoneId
import com.brinolix.client.core.model.PerformanceSideDto
import com.brinolix.client.feature.trade.ui.SideTag
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.feature.trade.ui.tradeErrorText
import com.brinolix.client.core.model.PerformanceTradeDto
import com.brinolix.client.feature.trade.ui.closeReasonLabel
import androidx.compose.material3.LinearProgressIndicator
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.feature.trade.ui.ChoiceChips
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.material3.IconButton
import androidx.compose.ui.semantics.heading
import com.brinolix.client.core.designsystem.icon.TxIcons
import java.time.temporal.WeekFields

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
                ErrorBlock(message = stringResource(R.string.trade_accounts_failed), onRetry = viewModel::retryAccounts)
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
                    onMonth = viewModel::showMonth,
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
        // onPreset does nothing because the sheet runs in customOnly mode. onCustom only forwards the
        // chosen dates, and customSheet is cleared only through onDismiss.
        DateRangeSheet(
            current =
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
            customOnly = true,
        )
    }
    // Unlike the range sheet, the day sheet is driven by view model state. It stays visible until
    // closeDay clears daySheet.
    state.daySheet?.let { DaySheet(it, viewModel::retryDay, viewModel::closeDay) }
}

/*
 * Renders an account picker for the performance view. It shows a pill-shaped row with the current
 * account's label, and tapping the row opens a dropdown of every account in the state. Whether the
 * menu is open is kept locally in the composable. Picking an entry closes the menu and passes the
 * chosen id to onSelect, so the caller must update the state for the new label and check mark to
 * appear.
 */
// Clickable account label that opens a dropdown listing the trading accounts.
@Composable
private fun AccountSelector(
    state: PerformanceUiState,
    onSelect: (String) -> Unit,
) {
    // With no current account the function returns before composing anything, so neither the row
    // nor the menu is shown.
    val account = state.account ?: return
    // remember keeps this open flag only across recompositions of this call site.
    var selectorOpen by remember { mutableStateOf(false) }
    // The hint is resolved here because stringResource is composable and cannot be called inside
    // the non-composable click handler.
    val chooseHint = stringResource(R.string.trade_performance_choose_account)
    // Switching is only possible when there is more than one account.
    val canSwitch = state.accounts.size > 1
    // The Box gives the DropdownMenu an anchor, so the menu opens at the row's position.
    Box {
        Row(
            modifier =
                Modifier
                    .clip(
                        RoundedCornerShape(
                            TxRadius.pill,
                        ),
                    ).background(
                        TxTheme.colors.surface2,
                    ).clickable(
                        enabled = canSwitch,
                        role = Role.Button,
                        onClickLabel = chooseHint,
                    ) { selectorOpen = true }
                    .heightIn(min = 40.dp)
                    .padding(start = TxSpace.s5, end = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The row shows accountLabel of the current account, while menu entries use
            // accountLabel of each option.
            Text(accountLabel(account), style = TxType.labelM, color = TxTheme.colors.textPrimary)
            // The arrow appears only when the row is clickable, so a single account shows no
            // switching cue.
            if (canSwitch) {
                Icon(
                    Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    tint = TxTheme.colors.textSecondary,
                )
            }
        }
        DropdownMenu(
            expanded = selectorOpen,
            onDismissRequest = { selectorOpen = false },
        ) {
            // The check mark compares each option's id with state.accountId, not with the current
            // account's id. If nothing matches, no entry is marked.
            state.accounts.forEach { option ->
                val selected = option.id == state.accountId
                val selectedText = stringResource(R.string.trade_performance_selected)
                // The menu is closed before onSelect runs, so it closes whatever the callback
                // does.
                DropdownMenuItem(
                    text = { Text(accountLabel(option), style = TxType.bodyM) },
                    onClick = {
                        selectorOpen = false
                        onSelect(option.id)
                    },
                    trailingIcon =
                        if (selected) {
                            {
                                Icon(
                                    Icons.Rounded.Check,
                                    contentDescription = selectedText,
                                    tint = TxTheme.colors.primary,
                                )
                            }
                        } else {
                            // Unselected entries get no trailing icon.
                            null
                        },
                )
            }
        }
    }
}

/*
 * Builds the localized text for the trade performance screen from account, period and performance
 * data. Each function reads string resources, so it can only run inside composition. The custom
 * period label takes its range from the UI state, while the data range parses the DTO's date
 * strings through PerformanceUi.parseDate.
 */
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

/*
 * Lays out a performance summary as two rows of two stat cards, then one full-width drawdown card,
 * all read from a single PerformanceDto. Money figures go through TradeFormat with the DTO's
 * currency, and win rate, profit factor and drawdown values go through PerformanceUi. Each caption
 * is a string resource filled with secondary figures, so its placeholders must follow the argument
 * order given here. No state is held: everything is recomputed from the passed DTO on each
 * recomposition.
 */
// Summary cards: net, win rate, profit factor, trades and drawdown figures.
@Composable
private fun SummaryCards(data: PerformanceDto) {
    val summary = data.summary
    // One currency from the DTO is applied to every money figure below, so all cards format
    // amounts the same way.
    val currency = data.currency
    Column(
        modifier = Modifier.padding(top = TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s3),
        horizontalAlignment = Alignment.Start,
    ) {
        // The Min intrinsic height, together with fillMaxHeight on each card, makes both cards in
        // the row as tall as the taller one, even when one caption wraps to more lines.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // The caption shows commission and swap with signs, beside the signed net profit.
            StatCard(
                label = stringResource(R.string.trade_performance_net),
                value = TradeFormat.signedMoney(summary.netProfit, currency),
                valueColor = pnlColor(summary.netProfit),
                caption = stringResource(
                    R.string.trade_performance_net_caption,
                    TradeFormat.signedMoney(summary.commission, currency),
                    TradeFormat.signedMoney(summary.swap, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
            // No color is passed, so this card uses whatever default StatCard applies.
            StatCard(
                label = stringResource(R.string.trade_performance_win_rate),
                value = PerformanceUi.percent(summary.winRate),
                caption = stringResource(
                    R.string.trade_performance_win_rate_caption,
                    summary.wins,
                    summary.losses,
                    summary.breakeven,
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            verticalAlignment = Alignment.Top,
        ) {
            // The wins count is passed along with the ratio, so PerformanceUi.profitFactor formats
            // from both values rather than from the ratio alone.
            StatCard(
                label = stringResource(R.string.trade_performance_profit_factor),
                value = PerformanceUi.profitFactor(summary.profitFactor, summary.wins),
                caption = stringResource(
                    R.string.trade_performance_profit_factor_caption,
                    TradeFormat.signedMoney(summary.grossProfit, currency),
                    TradeFormat.signedMoney(summary.grossLoss, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
            // Trades is a plain count, shown with toString and no currency formatting.
            StatCard(
                label = stringResource(R.string.trade_performance_trades),
                value = summary.trades.toString(),
                caption = stringResource(
                    R.string.trade_performance_trades_caption,
                    TradeFormat.signedMoney(summary.averageTrade, currency),
                ),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
            )
        }
        // This card is not in a Row, so it takes the full width instead of a weight share.
        StatCard(
            label = stringResource(R.string.trade_performance_drawdown),
            value = PerformanceUi.drawdown(summary.maxDrawdown, summary.maxDrawdownPercent, currency),
            valueColor = if (PerformanceUi.toneOf(summary.maxDrawdown) == PnlTone.PROFIT) {
                TxTheme.direction.down
            } else {
                TxTheme.colors.textPrimary
            },
            caption = stringResource(
                R.string.trade_performance_drawdown_caption,
                TradeFormat.money(summary.startBalance, currency),
                TradeFormat.money(summary.endBalance, currency),
            ),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/*
 * Builds parts of the trade performance screen: a rounded metric card with an uppercased label, a
 * one-line value and an optional caption, plus a details list that turns a PerformanceDto summary
 * into labelled rows. Details reads the summary and currency once and hands them to the
 * TradeFormat and PerformanceUi formatters, and pnlColor tints the signed amounts. Rows always
 * render in a fixed order, except the best and worst symbol rows.
 */
// StatCard: a labelled value card with an optional caption.
// Details: the list of performance metrics.
@Composable
private fun StatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    caption: String? = null,
    valueColor: Color = TxTheme.colors.textPrimary,
) {
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so the inset sits inside the coloured area.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface1)
            // Read the card's texts as one accessibility node.
            .semantics(mergeDescendants = true) {}
            .padding(TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s1),
    ) {
        // The label is uppercased here, so callers pass it in normal case.
        Text(
            label.uppercase(),
            style = TxType.labelS,
            color = TxTheme.colors.textTertiary,
        )
        // One line with ellipsis: a long number is cut rather than wrapped, so the card never
        // grows taller.
        Text(
            value,
            style = TxType.numL,
            color = valueColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // A null caption adds no third Text at all, so the card is shorter instead of keeping an
        // empty line.
        caption?.let {
            Text(
                it,
                style = TxType.bodyS,
                color = TxTheme.colors.textSecondary,
            )
        }
    }
}

@Composable
private fun Details(data: PerformanceDto) {
    val summary = data.summary
    val currency = data.currency

    SectionTitle(stringResource(R.string.trade_performance_details))
    // The average win and average loss are each coloured by the sign of their own amount and
    // formatted as signed money in the DTO's currency.
    InfoRow(
        stringResource(R.string.trade_performance_average_win),
        TradeFormat.signedMoney(summary.averageWin, currency),
        valueColor = pnlColor(summary.averageWin),
    )
    InfoRow(
        stringResource(R.string.trade_performance_average_loss),
        TradeFormat.signedMoney(summary.averageLoss, currency),
        valueColor = pnlColor(summary.averageLoss),
    )
    // The secondary line is filled with tradesWithStopLoss, so the row shows how many trades the
    // average R figure covers.
    InfoRow(
        label = stringResource(R.string.trade_performance_average_r),
        value = PerformanceUi.rMultiple(summary.averageR),
        secondary = stringResource(R.string.trade_performance_average_r_secondary, summary.tradesWithStopLoss),
        info = stringResource(R.string.trade_performance_average_r_info),
    )
    // The wins count goes to the formatter along with the ratio, so PerformanceUi can pick its
    // text from both values.
    InfoRow(
        label = stringResource(R.string.trade_performance_profit_factor),
        value = PerformanceUi.profitFactor(summary.profitFactor, summary.wins),
        info = stringResource(R.string.trade_performance_profit_factor_info),
    )
    // The absolute and percent drawdown are joined into one value string.
    InfoRow(
        label = stringResource(R.string.trade_performance_drawdown),
        value = PerformanceUi.drawdown(summary.maxDrawdown, summary.maxDrawdownPercent, currency),
        info = stringResource(R.string.trade_performance_drawdown_info),
    )
    // The streak is passed twice: the first picks the plural form and the second fills the number,
    // so a streak of 1 gets the singular text.
    InfoRow(
        stringResource(R.string.trade_performance_win_streak),
        pluralStringResource(R.plurals.trade_performance_trades_count, summary.longestWinStreak, summary.longestWinStreak),
    )
    InfoRow(
        stringResource(R.string.trade_performance_loss_streak),
        pluralStringResource(R.plurals.trade_performance_trades_count, summary.longestLossStreak, summary.longestLossStreak),
    )
    // A null symbol drops the row entirely rather than showing a blank value.
    summary.bestSymbol?.let {
        InfoRow(stringResource(R.string.trade_performance_best_symbol), it)
    }
    summary.worstSymbol?.let {
        InfoRow(stringResource(R.string.trade_performance_worst_symbol), it)
    }
    // Deposits and withdrawals use unsigned money formatting and keep the default colour.
    InfoRow(stringResource(R.string.trade_performance_deposits), TradeFormat.money(summary.deposit, currency))
    InfoRow(stringResource(R.string.trade_performance_withdrawals), TradeFormat.money(summary.withdrawal, currency))
}

/*
 * Renders one day of a profit-and-loss calendar, with helpers that move between months in a list.
 * DayCell picks its colours from whether the cell lies in the period and from its tone. It shows
 * the day number and, when a day record exists, the compact net P&L. Only cells with a record are
 * clickable, passing their date to the caller.
 */
// Steps to the previous month in the list, if there is one.
private fun pnlCalendarPreviousMonth(months: List<YearMonth>, index: Int, onMonth: (YearMonth) -> Unit) {
    // At index 0 the lookup at -1 gives null from getOrNull, so the callback is skipped instead of
    // throwing.
    months.getOrNull(index - 1)?.let(onMonth)
}

// Steps to the next month in the list, if there is one.
private fun pnlCalendarNextMonth(months: List<YearMonth>, index: Int, onMonth: (YearMonth) -> Unit) {
    // At the last index, index + 1 equals the list size, so getOrNull yields null and nothing
    // fires.
    months.getOrNull(index + 1)?.let(onMonth)
}

@Composable
private fun DayCell(
    cell: CalendarCell,
    currency: String,
    onDay: (LocalDate) -> Unit,
) {
    val colors = TxTheme.colors
    val direction = TxTheme.direction
    val isRecorded = cell.inPeriod

    // Out-of-period cells are transparent whatever their tone, and in-period cells with none of
    // the three tones fall back to surface1.
    val bg: Color = when {
        !isRecorded -> Color.Transparent
        cell.tone == PnlTone.PROFIT -> direction.upContainer
        cell.tone == PnlTone.LOSS -> direction.downContainer
        cell.tone == PnlTone.FLAT -> colors.surface3
        else -> colors.surface1
    }
    // Day number is secondary emphasis; only the P&L value carries the direction tone.
    val dayNumberColor: Color = if (isRecorded) colors.textSecondary else colors.textDisabled
    // FLAT and any other tone share the neutral text colour, while the background still sets FLAT
    // apart.
    val pnlColor: Color = when (cell.tone) {
        PnlTone.PROFIT -> direction.up
        PnlTone.LOSS -> direction.down
        else -> colors.textSecondary
    }
    val day = cell.day
    val fallbackDate = TradeFormat.date(cell.date)
    // Without a day record the cell is announced by its date alone; otherwise the label adds the
    // pluralised trade count and the signed net profit.
    val semanticLabel = if (day == null) {
        fallbackDate
    } else {
        stringResource(
            R.string.trade_performance_day_cd,
            fallbackDate,
            pluralStringResource(R.plurals.trade_performance_trades_count, day.trades, day.trades),
            TradeFormat.signedMoney(day.netProfit, currency),
        )
    }
    val openDailyDetailLabel = stringResource(R.string.trade_performance_day_open)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .clip(RoundedCornerShape(TxRadius.s))
            .background(bg)
            .then(
                if (day == null) {
                    Modifier
                } else {
                    // remember keyed on cell and onDay keeps the same click lambda across
                    // recompositions until either changes.
                    Modifier.clickable(
                        onClickLabel = openDailyDetailLabel,
                        role = Role.Button,
                        onClick = remember(cell, onDay) { { onDay(cell.date) } },
                    )
                },
            )
            .clearAndSetSemantics { contentDescription = semanticLabel }
            .padding(TxSpace.s1),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = cell.date.dayOfMonth.toString(),
            style = TxType.bodyS,
            color = dayNumberColor,
        )
        // The amount appears only with a day record, matching when the cell is clickable.
        if (day != null) {
            Text(
                text = PerformanceUi.compactMoney(day.netProfit),
                style = TxType.labelS,
                color = pnlColor,
                maxLines = 1,
            )
        }
    }
}

/*
 * Draws a balance-history card in Compose. The points are reduced once by PerformanceUi.curve to a
 * summary holding first/last points, low/high and the plotted values. That summary feeds both the
 * visible labels and a single accessibility description. The canvas then scales the values into a
 * line with a shaded area beneath it.
 */
// Balance curve card: high label, the curve with grid lines, low label and the first/last dates.
@Composable
private fun BalanceChart(points: List<BalancePointDto>, currency: String) {
    // The curve is recomputed only when points changes. A null curve makes the function return
    // before emitting anything, so the section title is skipped too.
    val curve = remember(points) { PerformanceUi.curve(points) } ?: return
    val line = TxTheme.colors.primary
    val grid = TxTheme.colors.chartGrid

    // When parseDate yields null, the raw date string is shown unchanged rather than dropped.
    val firstDateStr = PerformanceUi.parseDate(curve.first.date)
        ?.let { TradeFormat.date(it) } ?: curve.first.date
    val lastDateStr = PerformanceUi.parseDate(curve.last.date)
        ?.let { TradeFormat.date(it) } ?: curve.last.date
    val firstBalanceStr = TradeFormat.money(curve.first.balance, currency)
    val lastBalanceStr = TradeFormat.money(curve.last.balance, currency)
    val lowStr = TradeFormat.money(curve.low, currency)
    val highStr = TradeFormat.money(curve.high, currency)
    // The argument order must match the placeholder order in the string resource, or the spoken
    // values get swapped.
    val description = stringResource(
        R.string.trade_performance_curve_cd,
        firstBalanceStr, firstDateStr,
        lastBalanceStr, lastDateStr,
        lowStr, highStr,
    )

    SectionTitle(stringResource(R.string.trade_performance_balance_curve))
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface1)
            .clearAndSetSemantics {
                // Replacing the semantics of the whole column hides the child Text labels from
                // screen readers, so they hear only this one summary.
                contentDescription = description
            }
            .padding(TxSpace.s4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.trade_performance_curve_high, TradeFormat.money(curve.high, currency)),
            style = TxType.bodyS,
            color = TxTheme.colors.textTertiary,
        )
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(160.dp)
                .padding(vertical = TxSpace.s3),
        ) {
            val min = curve.values.min()
            val max = curve.values.max()
            // A flat series has zero span, so 1 is used to avoid dividing by zero, which places
            // every point on the bottom edge. With values 100, 150 and 200, span is 100 and 150
            // lands at half height.
            val span = (max - min).takeIf { it > 0f } ?: 1f
            // Points are spread so the first sits at x 0 and the last at the full width; with 4
            // values on a 300px width, the step is 100.
            val stepX = if (curve.values.size > 1) size.width / (curve.values.size - 1) else 0f
            // Maps a balance value to a y coordinate, the lowest value at the bottom edge.
            fun yFor(v: Float) = size.height - ((v - min) / span) * size.height
            drawLine(grid, Offset(0f, 0f), Offset(size.width, 0f), strokeWidth = 1.dp.toPx())
            drawLine(grid, Offset(0f, size.height), Offset(size.width, size.height), strokeWidth = 1.dp.toPx())
            val path = Path()
            // A single value would give only a moveTo, which draws nothing, so it is stretched
            // into a horizontal line across the width.
            if (curve.values.size == 1) {
                path.moveTo(0f, yFor(curve.values[0]))
                path.lineTo(size.width, yFor(curve.values[0]))
            } else {
                curve.values.forEachIndexed { i, v ->
                    val x = i * stepX
                    val y = yFor(v)
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
            }
            // The stroke path's last point is at the right edge, so this drops to the bottom-right
            // corner and runs to the bottom-left; close() then joins back to the first point,
            // enclosing the area under the curve.
            val fill = Path().apply {
                addPath(path)
                lineTo(size.width, size.height)
                lineTo(0f, size.height)
                close()
            }
            // The fill is drawn before the stroke so the line stays on top of the shading.
            drawPath(fill, color = line.copy(alpha = 0.12f))
            drawPath(path, color = line, style = Stroke(width = 2.dp.toPx(), join = StrokeJoin.Round))
        }
        Text(
            text = stringResource(R.string.trade_performance_curve_low, TradeFormat.money(curve.low, currency)),
            style = TxType.bodyS,
            color = TxTheme.colors.textTertiary,
        )
        Row(
            Modifier.fillMaxWidth().padding(top = TxSpace.s2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The weight takes up the spare width, pushing the last date to the right edge.
            Text(firstDateStr, style = TxType.bodyS, color = TxTheme.colors.textTertiary, modifier = Modifier.weight(1f))
            Text(lastDateStr, style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        }
    }
}

/*
 * Renders parts of the trade performance screen: a y-coordinate helper for the balance chart and a
 * list of per-symbol rows. Each row pairs the symbol and trade count with a diverging bar and the
 * signed net profit. Bar magnitudes come from PerformanceUi.barFractions and line up with the rows
 * by index.
 */
/** Balance-chart y coordinate: a flat range sits at mid-height, otherwise the value maps linearly with `min` at the bottom. */
private fun balanceChartY(
    max: Float,
    min: Float,
    size: DrawScope,
    span: Float,
    balance: Float,
): Float = if (max == min) {
    // Checking max == min first means a flat series never reaches the division by span below.
    size.size.height / 2
} else {
    // With height 100, min 0, span 200 and balance 50, the result is 100 - 50 / 200 * 100 = 75, a
    // quarter of the way up from the bottom.
    size.size.height - (balance - min) / span * size.size.height
}

// ---- by-symbol bars ----

@Composable
private fun SymbolBars(data: PerformanceDto) {
    // With no symbols, neither the section title nor any rows are emitted.
    if (data.bySymbol.isEmpty()) return
    // Keyed on the bySymbol list, so the fractions are recomputed only when that list changes, not
    // on every recomposition.
    val magnitudes = remember(data.bySymbol) { PerformanceUi.barFractions(data.bySymbol.map { it.netProfit }) }
    SectionTitle(stringResource(R.string.trade_performance_by_symbol))
    data.bySymbol.forEachIndexed { index, row ->
        val money = TradeFormat.signedMoney(row.netProfit, data.currency)
        // row.trades is passed twice: first as the count that picks the plural form, then as the
        // format argument.
        val trades = pluralStringResource(
            R.plurals.trade_performance_trades_count, row.trades, row.trades,
        )
        // The whole row is announced as one sentence.
        val description = stringResource(R.string.trade_performance_bar_cd, row.symbol, money, trades)
        Row(
            Modifier.fillMaxWidth().heightIn(min = 36.dp).clearAndSetSemantics {
                contentDescription = description
            },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 88 dp label column and 112 dp money column leave the weighted bar the
            // remaining width, so bars start and end at the same x on every row.
            Column(Modifier.width(88.dp)) {
                Text(row.symbol, style = TxType.labelM, color = TxTheme.colors.textPrimary, maxLines = 1)
                Text(trades, style = TxType.bodyS, color = TxTheme.colors.textTertiary, maxLines = 1)
            }
            // If the fractions list is shorter than the rows, the missing entries draw as 0f.
            DivergingBar(magnitudes.getOrElse(index) { 0f }, Modifier.weight(1f).height(14.dp))
            Text(
                money,
                style = TxType.numS,
                color = pnlColor(row.netProfit),
                textAlign = TextAlign.End,
                maxLines = 1,
                modifier = Modifier.width(112.dp),
            )
        }
    }
}

/**
 * Fills the bar from the centre axis, to the right for zero or positive fractions and to the left
 * for negative ones, with length half the width times the fraction's magnitude; for example, a
 * width of 200 and a fraction of -0.5 give half 100 and extent 50, so the rectangle spans x 50 to
 * 100.
 */
@Composable
private fun DivergingBar(fraction: Float, modifier: Modifier = Modifier) {
    val up = TxTheme.direction.up
    val down = TxTheme.direction.down
    val axisColor = TxTheme.colors.stroke2
    Canvas(
        modifier =
            modifier.padding(horizontal = TxSpace.s3),
    ) {
        // The bar is 70% of the canvas height, centred vertically by starting 0.35 of the height
        // above cy.
        val cy = size.height / 2f
        val half = size.width / 2f
        // axis line through the middle
        drawLine(
            color = axisColor,
            start = Offset(half, 0f),
            end = Offset(half, size.height),
            strokeWidth = 1.dp.toPx(),
        )
        val extent = half * abs(fraction)
        // A zero fraction draws only the axis, so no zero-width rectangle is emitted.
        if (extent > 0f) {
            val left = if (fraction >= 0f) half else half - extent
            drawRect(
                color = if (fraction >= 0f) up else down,
                topLeft = Offset(left, cy - size.height * 0.35f),
                size = Size(extent, size.height * 0.7f),
            )
        }
    }
}

@Composable
private fun WeekdayBars(data: PerformanceDto) {
    // Keyed on the weekday list, so the fractions are recomputed only when that list changes, not
    // on every recomposition.
    val fractions =
        remember(data.byWeekday) {
            PerformanceUi.barFractions(data.byWeekday.map { it.netProfit })
        }
    SectionTitle(stringResource(R.string.trade_performance_by_weekday))
    val locale = Locale.getDefault()
    // java DayOfWeek numbering: MONDAY=1 .. SUNDAY=7.
    val descriptions = data.byWeekday.map { w ->
        val name = DayOfWeek.of(w.weekday.coerceIn(1, 7))
            .getDisplayName(TextStyle.FULL, locale)
        barDescription(name, w.netProfit, w.trades, data.currency)
    }
    val labels = data.byWeekday.map {
        DayOfWeek.of(it.weekday.coerceIn(1, 7)).getDisplayName(TextStyle.SHORT, locale)
    }
    ColumnBars(fractions, descriptions, labels, labelEvery = 1)
}

@Composable
private fun HourBars(data: PerformanceDto) {
    val fractions =
        remember(data.byHour) {
            PerformanceUi.barFractions(data.byHour.map { it.netProfit })
        }
    SectionTitle(stringResource(R.string.trade_performance_by_hour))
    val descriptions = data.byHour.map { h ->
        barDescription(PerformanceUi.hour(h.hour) + ":00", h.netProfit, h.trades, data.currency)
    }
    val labels = data.byHour.map { PerformanceUi.hour(it.hour) }
    ColumnBars(fractions, descriptions, labels, labelEvery = 3)
}

/**
 * Composable because it reads resources; the trade count both selects the plural form and fills
 * its placeholder.
 */
@Composable
private fun barDescription(name: String, netProfit: String, trades: Int, currency: String): String =
    stringResource(
        R.string.trade_performance_bar_cd,
        name,
        TradeFormat.signedMoney(netProfit, currency),
        pluralStringResource(R.plurals.trade_performance_trades_count, trades, trades),
    )

/*
 * Draws a signed column chart on a rounded, padded surface card: a fixed-height row of equal-width
 * canvases, one per fraction, each with a centre baseline and a bar going up or down, followed by
 * a row of axis labels. Each fraction is scaled against half its canvas height, so a magnitude of
 * 1 reaches the top or bottom edge. Bar and baseline colours come from the theme's direction and
 * stroke tokens. These colours are read here and then captured by every canvas's draw lambda.
 */
/** A single column chart: bars grow up (positive) or down (negative) from a centre line. */
@Composable
private fun ColumnBars(
    fractions: List<Float>,
    /** Per-column accessibility description, parallel to [fractions]. */
    descriptions: List<String>,
    labels: List<String>,
    labelEvery: Int,
) {
    val up = TxTheme.direction.up
    val down = TxTheme.direction.down
    // Baseline colour shared by all columns, drawn even when a column has no bar.
    val line = TxTheme.colors.stroke2

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(TxRadius.m))
                .background(TxTheme.colors.surface1)
                .padding(TxSpace.s4),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Bars row.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(120.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One canvas per fraction. A description list shorter than the fraction list falls
            // back to an empty description through getOrElse rather than failing on the index.
            fractions.forEachIndexed { index, fraction ->
                // Each column stands alone (not merged with the label row below)
                // and carries its own description for screen readers.
                val columnDescription = descriptions.getOrElse(index) { "" }
                // weight(1f) splits the row width equally after the 2.dp gaps. For example, 10
                // fractions leave 9 gaps.
                Canvas(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .semantics(mergeDescendants = false) { contentDescription = columnDescription },
                ) {
                    val centerY = size.height / 2f
                    // Baseline.
                    drawLine(
                        color = line,
                        start = Offset(0f, centerY),
                        end = Offset(size.width, centerY),
                        strokeWidth = 1.dp.toPx(),
                    )
                    // With the 120.dp row, centerY is 60.dp, so a fraction of -0.5 gives a 30.dp
                    // bar below the baseline.
                    val barHeight = (abs(fraction) * centerY)
                    // A zero fraction draws nothing here, so only the baseline shows for that
                    // column.
                    if (barHeight > 0f) {
                        // A positive bar ends at the baseline, so its top is raised by its height.
                        // A negative bar starts at the baseline and extends down.
                        val top = if (fraction >= 0f) centerY - barHeight else centerY
                        drawRect(
                            color = if (fraction >= 0f) up else down,
                            topLeft = Offset(0f, top),
                            size = Size(size.width, barHeight),
                        )
                    }
                }
            }
        }
        // Label row — one label per group of labelEvery columns.
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s2)
                    // Decorative — the per-column semantics above already describe
                    // every value, so the axis labels are cleared from the tree.
                    .clearAndSetSemantics { },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // chunked requires labelEvery to be positive. Each group's weight equals its size, so
            // its first label spans the width of that many columns. For example, 12 labels with
            // labelEvery 5 give groups of 5, 5 and 2, showing labels 0, 5 and 10. With labelEvery
            // 1, each label is centred under its column.
            labels.chunked(labelEvery).forEach { group ->
                Text(
                    text = group.first(),
                    modifier = Modifier.weight(group.size.toFloat()),
                    color = TxTheme.colors.textTertiary,
                    textAlign = if (labelEvery == 1) TextAlign.Center else TextAlign.Start,
                    maxLines = 1,
                    style = TxType.labelS,
                )
            }
        }
    }
}

/*
 * Builds the best-and-worst trade row for the performance screen from the summary in a
 * PerformanceDto. Each card gets the same currency and the day callback, so a tap on either card
 * reports a LocalDate through onDay.
 */
// Largest win and largest loss side by side; shows nothing when neither exists.
@Composable
private fun BestWorst(data: PerformanceDto, onDay: (LocalDate) -> Unit) {
    val best = data.summary.largestWin
    val worst = data.summary.largestLoss
    // The early return comes before the Spacer, so no gap is left when both values are missing.
    if (best == null && worst == null) return
    Spacer(Modifier.height(TxSpace.s6))
    // IntrinsicSize.Min paired with fillMaxHeight on each card gives both cards the height of the
    // taller one.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // best may still be null here when only a loss exists.
        TradeCard(
            stringResource(R.string.trade_performance_best_trade),
            best,
            data.currency,
            onDay,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
        // Equal weights split the width in half, less the S3 gap.
        TradeCard(
            stringResource(R.string.trade_performance_worst_trade),
            worst,
            data.currency,
            onDay,
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        )
    }
}

/*
 * Shows one trade's summary card in the trade performance feature, using the shared design-system
 * theme, spacing and type styles. The trade data is formatted through TradeFormat, and the card is
 * tappable only when its close time can be turned into a calendar day.
 */
// Card for a single trade: net profit, trade line and close time. When the trade has a
// closing time, tapping the card calls back with the local day it closed.
@Composable
private fun TradeCard(label: String, trade: PerformanceTradeRefDto?, currency: String, onDay: (LocalDate) -> Unit, modifier: Modifier) {
    // The day is the close instant in the device's default time zone, so a close just after
    // midnight UTC can fall on the previous local day. A null trade or closedAt leaves it null.
    val day = trade?.closedAt?.let(TradeFormat::parseInstant)
        ?.atZone(ZoneId.systemDefault())?.toLocalDate()
    // stringResource can only be called during composition, so it is read here rather than inside
    // the click lambda.
    val openDayA11y = stringResource(R.string.trade_performance_day_open)
    // Clipping comes before background and clickable, so the fill and ripple keep the rounded
    // shape. Padding comes last, so the whole card stays clickable, and merged semantics make a
    // screen reader announce the texts as one element.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface1)
            .then(if (day != null) Modifier.clickable(role = Role.Button, onClickLabel = openDayA11y) { onDay(day) } else Modifier)
            .semantics(mergeDescendants = true) { }
            .padding(TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s1),
    ) {
        Text(label.uppercase(), style = TxType.labelS, color = TxTheme.colors.textTertiary)
        if (trade == null) {
            // Without a trade, a dash replaces all three detail lines.
            Text("—", style = TxType.numL, color = TxTheme.colors.textSecondary)
        } else {
            // maxLines keeps the amount on one line, and its colour follows the profit's sign.
            Text(TradeFormat.signedMoney(trade.netProfit, currency), style = TxType.numL, color = pnlColor(trade.netProfit), maxLines = 1)
            Text(stringResource(R.string.trade_performance_trade_line, trade.symbol, sideLabel(trade.side), TradeFormat.volume(trade.volume)),
                style = TxType.bodyS, color = TxTheme.colors.textSecondary)
            Text(TradeFormat.dateTime(trade.closedAt), style = TxType.bodyS, color = TxTheme.colors.textTertiary)
        }
    }
}

/*
 * Renders the long/short split of a PerformanceDto as two side-by-side summary cards under a
 * section title. LongShort passes each side's PerformanceSideDto, plus the one currency held on
 * the parent DTO, into SideCard, so both cards format money the same way. Each card stacks a side
 * tag, the signed net profit, a pluralized trade count and the win rate.
 */
@Composable
private fun LongShort(data: PerformanceDto) {
    SectionTitle(text = stringResource(R.string.trade_performance_long_short))
    // Two summary cards sharing the row width equally, both as tall as the taller one.
    Row(
        modifier = Modifier.height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights split the width evenly, and fillMaxHeight lets each card stretch to the
        // row's intrinsic minimum height.
        SideCard(
            label = stringResource(R.string.trade_performance_long),
            side = data.long,
            currency = data.currency,
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
        SideCard(
            label = stringResource(R.string.trade_performance_short),
            side = data.short,
            currency = data.currency,
            modifier = Modifier.weight(1f).fillMaxHeight(),
        )
    }
}

/**
 * The caller's modifier is applied first, so its weight and height are in place before the card
 * adds its own clipping, background and padding.
 */
@Composable
private fun SideCard(
    label: String,
    side: PerformanceSideDto,
    currency: String,
    modifier: Modifier,
) {
    // Clip comes before background so the fill takes the rounded shape, and padding comes after
    // background so the inset area is coloured too.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.m))
            .background(TxTheme.colors.surface1)
            // Read the card as a single accessibility node.
            .semantics(mergeDescendants = true) {}
            .padding(TxSpace.s5),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s1),
        horizontalAlignment = Alignment.Start,
    ) {
        SideTag(side = side.side, label = label)
        // Both the sign in the text and the colour from pnlColor come from netProfit, so they
        // always agree.
        Text(
            text = TradeFormat.signedMoney(side.netProfit, currency),
            style = TxType.numL,
            color = pnlColor(side.netProfit),
            maxLines = 1,
        )
        // side.trades is passed twice: the first picks the plural form and the second fills the
        // number into that form's text.
        Text(
            text = pluralStringResource(
                R.plurals.trade_performance_trades_count,
                side.trades,
                side.trades,
            ),
            style = TxType.bodyS,
            color = TxTheme.colors.textSecondary,
        )
        // The localized label and the value from PerformanceUi.percent are joined with a single
        // space here rather than through a format string.
        Text(
            text = "${stringResource(R.string.trade_performance_win_rate)} ${PerformanceUi.percent(side.winRate)}",
            style = TxType.bodyS,
            color = TxTheme.colors.textSecondary,
        )
    }
}

/*
 * Renders the detail sheet for one day of trading performance from a PerformanceDaySheet state,
 * inside a TxBottomSheet titled with the formatted date. Exactly one body is chosen in fixed
 * priority: loading, then error, then data. The retry and dismiss callbacks pass straight through
 * to the error block and the sheet. Profit amounts use the day's single currency and take their
 * colour from pnlColor, both in the summary line and in each trade row.
 */
// Day-detail bottom sheet: shows the day's summary, a truncation note, and the list of
// that day's trades, or a loading or error state.

@Composable
private fun DaySheet(
    sheet: PerformanceDaySheet,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    TxBottomSheet(onDismiss = onDismiss, title = TradeFormat.date(sheet.date)) {
        // Copying these properties into locals lets the null checks in the when below smart-cast
        // them, so error and data can be used as non-null values inside their branches.
        val data = sheet.data
        val error = sheet.error
        // The branch order sets priority: loading hides any error or data that is still set, and
        // an error hides data. If loading is false and both error and data are null, the sheet
        // body stays empty.
        when {
            sheet.loading -> LoadingBlock()
            error != null -> ErrorBlock(tradeErrorText(error), onRetry)
            data != null -> {
                val trades = data.trades
                // The colour depends only on the sign-dependent styling of the day's net profit,
                // and the summary line below uses it.
                val summaryColor = pnlColor(data.summary.netProfit)
                // The trade count is passed twice: first to pick the plural form, then as the
                // value formatted into it. For example, 1 selects the singular form and 3 the
                // plural form in English. That phrase and the signed net profit then fill the two
                // arguments of the summary string.
                Text(
                    text = stringResource(
                        R.string.trade_performance_day_summary,
                        pluralStringResource(
                            R.plurals.trade_performance_trades_count,
                            data.summary.trades,
                            data.summary.trades,
                        ),
                        TradeFormat.signedMoney(data.summary.netProfit, data.currency),
                    ),
                    style = TxType.titleS,
                    color = summaryColor,
                    modifier = Modifier.padding(bottom = TxSpace.s3),
                )
                // When the flag is set, a note appears above the list. The list still shows only
                // the entries present in data.trades.
                if (data.truncated) {
                    Text(
                        text = stringResource(R.string.trade_performance_day_truncated),
                        style = TxType.bodyS,
                        color = TxTheme.colors.textTertiary,
                    )
                }
                // Height-capped list that scrolls on its own when the day has many trades.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 480.dp),
                    content = {
                        items(trades, key = { it.positionId }) { trade ->
                            // Each row formats its profit in the day-level data.currency rather
                            // than in a per-trade currency, and colours it by that trade's sign.
                            DayTradeRow(trade, data.currency)
                        }
                    },
                )
                // Bottom spacing below the list.
                Spacer(Modifier.height(TxSpace.s5))
            }
        }
    }
}

/*
 * Draws a single closed trade as a compact row, with formatting left to TradeFormat and the shared
 * trade UI helpers. The time is parsed from the trade's close timestamp and shown as hours and
 * minutes in the device's time zone. The net profit sits at the right edge and is coloured by
 * pnlColor.
 */
// Row that summarises one closed day trade:
// its symbol, side, volume, prices, number, close reason, time and net profit.
@Composable
private fun DayTradeRow(trade: PerformanceTradeDto, currency: String) {
    val reason = closeReasonLabel(trade.closeReason)
    // If the timestamp can't be parsed, the time shows as a dash. Because of that fallback, time
    // is never null when it reaches the meta line.
    val time = TradeFormat.parseInstant(trade.closedAt)
        ?.let {
            // The formatter is built again on every recomposition, using the current default
            // locale and system zone. An instant of 13:05 UTC shows as 14:05 on a device set one
            // hour ahead.
            DateTimeFormatter.ofPattern("HH:mm", Locale.getDefault())
                .withZone(ZoneId.systemDefault()).format(it)
        }
        ?: "—"
    // With mergeDescendants, all the texts in the row become one accessibility node, so a screen
    // reader reads the trade as a single item.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { }
            .padding(vertical = TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f lets the details column take all width the profit text doesn't need, keeping
        // the profit aligned to the right.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s1),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
            ) {
                Text(
                    text = trade.symbol,
                    style = TxType.titleS,
                    color = TxTheme.colors.textPrimary,
                )
                SideTag(trade.side)
                Text(
                    text = TradeFormat.volume(trade.volume),
                    style = TxType.numS,
                    color = TxTheme.colors.textSecondary,
                )
            }
            // A missing close price is shown as a dash in the price string.
            Text(
                text = stringResource(
                    R.string.trade_performance_day_prices,
                    trade.openPrice,
                    trade.closePrice ?: "—",
                ),
                style = TxType.numS,
                color = TxTheme.colors.textSecondary,
            )
            // listOfNotNull only drops a null reason, giving "#42 · 14:05" instead of ending with
            // a stray separator.
            Text(
                text = listOfNotNull("#${trade.number}", time, reason).joinToString(" · "),
                style = TxType.bodyS,
                color = TxTheme.colors.textTertiary,
            )
        }
        // The sign and colour both come from netProfit, so a loss reads with a minus sign and the
        // loss colour.
        Text(
            text = TradeFormat.signedMoney(trade.netProfit, currency),
            style = TxType.numM,
            color = pnlColor(trade.netProfit),
            modifier = Modifier.padding(start = TxSpace.s3),
        )
    }
}

/*
 * Renders the trade performance screen from one PerformanceUiState: a padded header with the
 * account selector, period chips and the loaded date range, then a body picked from whether data,
 * loading and error are present. Every user action goes straight out through a callback. The only
 * state the screen keeps itself is the body's scroll position.
 */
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
                subtitle = stringResource(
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

/*
 * Draws a one-month grid of daily performance with arrows to step between the allowed months.
 * Dates are parsed from the data first, and the grid is built from the month's day values and the
 * week start taken from the locale. Taps on arrows and day cells go out through onMonth and onDay,
 * so the caller owns the selected month.
 */
@Composable
private fun PnlCalendar(
    data: PerformanceDto,
    month: YearMonth,
    months: List<YearMonth>,
    onMonth: (YearMonth) -> Unit,
    onDay: (LocalDate) -> Unit,
) {
    val locale = Locale.getDefault()
    // The week start comes from the device locale and is remembered per locale, so the header and
    // the grid share one value.
    val firstDay = remember(locale) { WeekFields.of(locale).firstDayOfWeek }
    // If either date fails to parse, the composable returns before drawing anything, so neither
    // the title nor the grid appears.
    val start = PerformanceUi.parseDate(data.startDate) ?: return
    val end = PerformanceUi.parseDate(data.endDate) ?: return
    // The grid layout is only recomputed when the data, the month or the week start changes.
    val layout = remember(data, month, firstDay) {
        PerformanceUi.calendarMonth(month, data.byDay, start, end, firstDay)
    }
    // indexOf gives -1 when month is not in months, and then both arrows are disabled.
    val index = months.indexOf(month)
    SectionTitle(stringResource(R.string.trade_performance_calendar))
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(
            onClick = { if (index > 0) onMonth(months[index - 1]) },
            enabled = index > 0,
        ) { Icon(TxIcons.ChevronLeft, contentDescription = stringResource(R.string.trade_performance_prev_month)) }
        // The "LLLL" pattern gives the stand-alone month name, followed by the four-digit year.
        val label = DateTimeFormatter.ofPattern("LLLL yyyy", locale).format(month)
        Text(
            label,
            style = TxType.titleS,
            color = TxTheme.colors.textPrimary,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f).semantics { heading() },
        )
        // The range stops before lastIndex, so the arrow is off on the last month. With three
        // months and index 2, 2 is not in 0 until 2. The range also leaves out -1.
        IconButton(
            onClick = { if (index in 0 until months.lastIndex) onMonth(months[index + 1]) },
            enabled = index in 0 until months.lastIndex,
        ) { Icon(TxIcons.ChevronRight, contentDescription = stringResource(R.string.trade_performance_next_month)) }
    }
    // Weekday header — locale-aware, derived from SHORT TextStyle.
    Row(Modifier.clearAndSetSemantics { }) {
        // The columns start at firstDay, the same value the layout used, so each day sits under
        // its own weekday.
        for (dow in PerformanceUi.weekdayOrder(firstDay)) {
            Text(
                dow.getDisplayName(java.time.format.TextStyle.SHORT, locale),
                style = TxType.labelS,
                color = TxTheme.colors.textTertiary,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f).padding(vertical = TxSpace.s2),
            )
        }
    }
    for (week in layout.weeks) {
        Row {
            for (cell in week) {
                // Each cell takes an equal share of the width with a 0.85 aspect ratio, so every
                // row has the same height.
                Box(
                    Modifier
                        .weight(1f)
                        .aspectRatio(0.85f)
                        .padding(1.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // Null cells still draw an empty box, which keeps the later days in their
                    // correct columns.
                    if (cell != null) DayCell(cell = cell, currency = data.currency, onDay = onDay)
                }
            }
        }
    }
}
