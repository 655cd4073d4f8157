/*
 * Renders the trade history tab. A signed-out user sees only a sign-in prompt. Otherwise the
 * screen tells the view model once that it is shown, collects its state, and lays out a toolbar,
 * tabs and a body picked from account, loading and error state. Toolbar preset picks go to the
 * view model, except CUSTOM, which sets a saveable flag that opens a date range sheet. The sheet
 * reports presets or a custom from/to back to the same view model.
 *
 * Renders the trade history toolbar: a symbol filter that fills the free width, followed by a sort
 * button and a period button, each opening its own dropdown menu. All data comes from
 * HistoryUiState, and every choice is passed up through the callbacks rather than kept here. The
 * only local state is one saveable open flag per menu, so an open menu survives recreation.
 * Picking an option reports it first and then closes that menu.
 *
 * Helpers and rows for the history tab's symbol, sort and period dropdowns. Each menu's open flag
 * is a caller-owned MutableState<Boolean>, read and written through small get/set helpers. Every
 * select helper first sets its flag to false and then passes the choice to the caller's callback,
 * so picking an item always closes that menu. periodMenuItems builds one row per preset with a
 * date preview and a check on the active preset, and MenuOption is the plain checked row.
 *
 * Renders the trade history tab strip as one equal-width column per HistoryTab entry, each with an
 * uppercase label over a 3dp bar. Selection lives with the caller: the composable reads selected,
 * colours the matching tab, and hands taps back through onSelect without changing anything itself.
 *
 * Renders the trade history tab as one lazy list: a summary header picked by tab, an optional
 * empty state linking to quotes, the tab's rows, and a trailing loading indicator. Scrolling near
 * the end asks the caller for another page through onLoadMore. Expanded row ids are held in one
 * saveable set, shared by the position, order and deal rows. millisOf turns an ISO instant string
 * into epoch milliseconds.
 *
 * Builds the trade history tab's list and header. historyRows turns a HistoryUiState into timed
 * rows of closed positions and, when sorted by time, balance operations. BalanceRow draws one
 * balance operation in the shared RowFrame layout, with its label picked by the sign of the
 * amount. CloseReasonChip tags a closed trade with its close reason, and TotalsBlock lists the
 * summed figures above the list.
 *
 * Renders parts of the trade history tab in Compose: a block of filled, cancelled and total order
 * counts ending in a divider, and a row for one closed position. PositionRow reads everything from
 * item.position, formats prices with item.digits and money with the passed currency, and hands the
 * pieces to RowFrame. The caller supplies the expanded flag and click callback, so it owns the
 * toggle state.
 *
 * Builds the two expandable row kinds of the trade history list, one for orders and one for deals.
 * Each row reads its model and the symbol's digit count from the item, works out header text, a
 * title, a time and a status string, and passes them with the expanded flag and click callback to
 * RowFrame. RowFrame's detail slot gets a DetailGrid of label/value pairs. Pairs for optional
 * fields are built only when the field is present, and listOfNotNull drops the rest. The caller
 * owns the expansion state and changes it through onClick.
 *
 * Lays out one tappable history row: a left column with a caller-supplied title slot and subtitle,
 * a right column with time and a coloured value, and an optional details block. Expansion state is
 * not held here; the caller passes expanded and is expected to flip it in onClick.
 *
 * Renders one Compose row pairing a trade's symbol, formatted through a string resource, with its
 * side and volume text, tinted by the order side.
 *
 * Turns trade-history values (order status, close reason, sort key, period preset) into localized
 * text and lays out label/value details in a two-column grid. Every helper is a private composable
 * that reads string resources through stringResource, so it can only be called during composition.
 * Each mapping is a `when` expression over an enum, so it must cover every constant, and adding a
 * constant breaks the build until it gets a label.
 *
 * Builds display text for trade history: a range label shows the preset's name unless the preset
 * is CUSTOM, when it falls back to formatted dates; private helpers render amounts as plain money
 * text and parse nullable strings as decimals.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.History
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxColors
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.BalanceOperationDto
import com.brinolix.client.core.model.DealEntry
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.TradeReason
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.HistoryPreset
import com.brinolix.client.feature.trade.domain.HistoryRange
import com.brinolix.client.feature.trade.domain.HistorySort
import com.brinolix.client.feature.trade.domain.HistoryTab
import com.brinolix.client.feature.trade.domain.HistoryTotals
import com.brinolix.client.feature.trade.domain.OrderCounts
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel
import com.brinolix.client.feature.trade.ui.tradeErrorText
import java.math.BigDecimal
import java.time.Instant
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

private const val LOAD_MORE_DISTANCE = 4

/** History screen: toolbar, tabs and the history list, with a date range sheet for custom ranges. */
@Composable
fun HistoryContent(
    signedIn: Boolean,
    onSignIn: () -> Unit,
    onShowQuotes: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HistoryViewModel = hiltViewModel(),
) {
    // Returning here, before the effect and state collection, means a signed-out user never
    // triggers onShown or subscribes to state.
    if (!signedIn) {
        EmptyState(
            icon = Icons.Rounded.History,
            title = stringResource(R.string.trade_history_signed_out_title),
            subtitle = stringResource(R.string.trade_history_signed_out_subtitle),
            modifier = modifier,
            actionLabel = stringResource(R.string.trade_sign_in),
            onAction = onSignIn,
        )
        return
    }

    // Tell the view model the screen is shown.
    LaunchedEffect(viewModel) { viewModel.onShown() }

    // Collection is lifecycle-aware, so updates stop while the screen is below the started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Saveable, so an open sheet stays open after configuration change or state restoration.
    var customOpen by rememberSaveable { mutableStateOf(false) }
    // Copied into a local so the non-null check below smart-casts for tradeErrorText.
    val error = state.error

    Column(modifier.fillMaxSize(), horizontalAlignment = Alignment.Start) {
        Toolbar(
            state = state,
            onSymbol = viewModel::selectSymbol,
            onSort = viewModel::selectSort,
            onPreset = { preset ->
                if (preset == HistoryPreset.CUSTOM) customOpen = true
                else viewModel.selectPreset(preset)
            },
            previewRange = viewModel::previewRange,
        )
        Tabs(selected = state.tab, onSelect = viewModel::selectTab)
        HorizontalDivider(color = TxTheme.colors.stroke1)
        // Branch order matters: a missing account wins over loading and error. Loading and error
        // blocks replace the list only when it is empty, so a refresh or failure with rows loaded
        // still shows HistoryList.
        when {
            !state.hasAccount -> EmptyState(
                icon = Icons.Rounded.History,
                title = stringResource(R.string.trade_no_account_title),
                subtitle = stringResource(R.string.trade_history_no_account_subtitle),
            )
            state.loading && state.isEmpty -> LoadingBlock()
            error != null && state.isEmpty -> ErrorBlock(
                message = tradeErrorText(error),
                onRetry = viewModel::retry,
            )
            else -> HistoryList(
                state = state,
                onLoadMore = viewModel::loadMore,
                onShowQuotes = onShowQuotes,
            )
        }
    }

    // The flag is cleared only by onDismiss; the preset and custom callbacks go straight to the
    // view model.
    if (customOpen) {
        DateRangeSheet(
            current = state.range,
            onPreset = viewModel::selectPreset,
            onCustom = { from, to -> viewModel.selectCustom(from, to) },
            onDismiss = { customOpen = false },
            customOnly = true,
        )
    }
}

@Composable
private fun Toolbar(
    state: HistoryUiState,
    onSymbol: (String?) -> Unit,
    onSort: (HistorySort) -> Unit,
    onPreset: (HistoryPreset) -> Unit,
    previewRange: (HistoryPreset) -> HistoryRange,
) {
    val colors = TxTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TxSpace.gutter, end = TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Symbol name with its dropdown caret, the range as a small caption
        // above it.
        var symbolsOpen by rememberSaveable { mutableStateOf(false) }
        // Weight 1f gives this box all the width the two fixed icon buttons leave, which pushes
        // the buttons to the end of the row. The symbol dropdown opens from this box.
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            val filterLabel = stringResource(R.string.trade_hist_symbol_filter)
            // The click target covers the caption, the name and the caret together, and it is kept
            // at least TxSize.minTouchTarget tall. filterLabel is given as the description because
            // the visible texts alone do not say what the control does.
            Column(
                Modifier
                    .heightIn(min = TxSize.minTouchTarget)
                    .clickable(role = Role.DropdownList) { symbolsOpen = true }
                    .semantics(mergeDescendants = false) { contentDescription = filterLabel },
                verticalArrangement = Arrangement.Center,
            ) {
                // The caption shows state.range through rangeLabel, so it follows whichever period
                // is currently applied.
                Text(
                    text = rangeLabel(state.range),
                    color = colors.textTertiary,
                    style = TxType.labelS,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null symbol means no filter is set, so the "all symbols" string is shown
                    // in its place.
                    Text(
                        text = state.symbol ?: stringResource(R.string.trade_hist_all_symbols),
                        color = colors.textPrimary,
                        style = TxType.titleS,
                    )
                    // The icon has no description of its own because the enclosing column already
                    // carries filterLabel.
                    Icon(
                        imageVector = Icons.Rounded.ArrowDropDown,
                        contentDescription = null,
                        tint = colors.textSecondary,
                    )
                }
            }
            DropdownMenu(expanded = symbolsOpen, onDismissRequest = { symbolsOpen = false }) {
                // The "all" option is marked selected only when state.symbol is null, and choosing
                // it sends null back.
                MenuOption(stringResource(R.string.trade_hist_all_symbols), state.symbol == null) {
                    onSymbol(null)
                    symbolsOpen = false
                }
                // There is one option per entry of state.symbols, in list order. An option is
                // marked selected when its text equals state.symbol.
                state.symbols.forEach { symbol ->
                    MenuOption(symbol, state.symbol == symbol) {
                        onSymbol(symbol)
                        symbolsOpen = false
                    }
                }
            }
        }

        var sortOpen by rememberSaveable { mutableStateOf(false) }
        Box {
            IconButton(onClick = { sortOpen = true }) {
                Icon(
                    imageVector = Icons.AutoMirrored.Rounded.Sort,
                    contentDescription = stringResource(R.string.trade_hist_sort),
                    tint = colors.textPrimary,
                )
            }
            DropdownMenu(expanded = sortOpen, onDismissRequest = { sortOpen = false }) {
                // Every HistorySort entry is listed in declaration order, and the current
                // state.sort is marked selected.
                HistorySort.entries.forEach { option ->
                    MenuOption(sortLabel(option), option == state.sort) {
                        onSort(option)
                        sortOpen = false
                    }
                }
            }
        }

        val periodOpenState = rememberSaveable { mutableStateOf(false) }
        var periodOpen by periodOpenState
        Box {
            IconButton(onClick = { periodOpen = true }) {
                Icon(
                    imageVector = Icons.Rounded.CalendarMonth,
                    contentDescription = stringResource(R.string.trade_hist_period),
                    tint = colors.textPrimary,
                )
            }
            DropdownMenu(expanded = periodOpen, onDismissRequest = { periodOpen = false }) {
                // Instead of closing the menu here, periodMenuItems receives the open flag's
                // holder, together with previewRange and onPreset.
                periodMenuItems(state, previewRange, periodOpenState, onPreset, colors)
            }
        }
    }
}

private fun isSymbolsOpen(symbolsOpen: MutableState<Boolean>): Boolean = symbolsOpen.value

private fun setSymbolsOpen(symbolsOpen: MutableState<Boolean>, open: Boolean) {
    symbolsOpen.value = open
}

/**
 * Closes the menu, then reports null as the choice, which is how the no-symbol option reaches
 * onSymbol.
 */
private fun selectSymbolNone(onSymbol: (String?) -> Unit, symbolsOpen: MutableState<Boolean>) {
    setSymbolsOpen(symbolsOpen, false)
    onSymbol(null)
}

private fun selectSymbol(
    onSymbol: (String?) -> Unit,
    it: String,
    symbolsOpen: MutableState<Boolean>,
) {
    setSymbolsOpen(symbolsOpen, false)
    onSymbol(it)
}

private fun isSortOpen(sortOpen: MutableState<Boolean>): Boolean = sortOpen.value

private fun setSortOpen(sortOpen: MutableState<Boolean>, open: Boolean) {
    sortOpen.value = open
}

private fun selectSort(
    onSort: (HistorySort) -> Unit,
    it: HistorySort,
    sortOpen: MutableState<Boolean>,
) {
    setSortOpen(sortOpen, false)
    onSort(it)
}

private fun setPeriodOpen(periodOpen: MutableState<Boolean>, open: Boolean) {
    periodOpen.value = open
}

private fun isPeriodOpen(periodOpen: MutableState<Boolean>): Boolean = periodOpen.value

@Composable
private fun ColumnScope.periodMenuItems(
    state: HistoryUiState,
    previewRange: (HistoryPreset) -> HistoryRange,
    periodOpen: MutableState<Boolean>,
    onPreset: (HistoryPreset) -> Unit,
    colors: TxColors,
) {
    // Rows appear in HistoryPreset.MENU order, and a preset missing from MENU gets no row.
    HistoryPreset.MENU.forEach { p ->
        // Custom row: keep the dates it was applied with.
        val preview = if (p == HistoryPreset.CUSTOM && state.range.preset == HistoryPreset.CUSTOM)
            // For every other row, previewRange(p) works out the dates that preset would cover, so
            // the label can show them before the preset is chosen.
            state.range else previewRange(p)
        DropdownMenuItem(
            text = {
                Column {
                    Text(text = presetName(p), color = colors.textPrimary, style = TxType.bodyL)
                    // The CUSTOM row shows a dates line only while CUSTOM is the active preset,
                    // and every other row always shows one.
                    if (p != HistoryPreset.CUSTOM || state.range.preset == HistoryPreset.CUSTOM) {
                        Text(text = datesLabel(preview), color = colors.textTertiary, style = TxType.bodyS)
                    }
                }
            },
            onClick = { selectPreset(onPreset, p, periodOpen) },
            trailingIcon = if (state.range.preset == p) {
                { Icon(Icons.Rounded.Check, contentDescription = null, tint = colors.primaryText) }
            } else null,
        )
    }
}

/**
 * Sets the period flag to false before onPreset runs, the same order as selectSymbol and
 * selectSort.
 */
private fun selectPreset(
    onPreset: (HistoryPreset) -> Unit,
    p: HistoryPreset,
    periodOpen: MutableState<Boolean>,
) {
    setPeriodOpen(periodOpen, false)
    onPreset(p)
}

@Composable
private fun MenuOption(text: String, selected: Boolean, onClick: () -> Unit) {
    // Unlike the period rows, the check icon here has no tint set, so it keeps the default colour.
    DropdownMenuItem(
        text = { Text(text, style = TxType.bodyL) },
        onClick = onClick,
        trailingIcon = if (selected) {
            { Icon(Icons.Rounded.Check, contentDescription = null) }
        } else null,
    )
}

// Row of history tabs: highlights the selected one and reports taps through onSelect.
@Composable
private fun Tabs(selected: HistoryTab, onSelect: (HistoryTab) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
        // Tabs appear in the enum's declaration order, so reordering HistoryTab entries reorders
        // the strip.
        HistoryTab.entries.forEach { tab ->
            val isSelected = tab == selected
            // weight(1f) splits the row evenly; with three entries each tab gets a third of the
            // width. Tapping the already selected tab still calls onSelect.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(role = Role.Tab, onClick = { onSelect(tab) }),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The when is used as an expression over the enum, so a new HistoryTab entry won't
                // compile until it gets a label here. Kotlin's uppercase() ignores the device
                // locale.
                val label = stringResource(
                    when (tab) {
                        HistoryTab.POSITIONS -> R.string.trade_hist_positions
                        HistoryTab.ORDERS -> R.string.trade_hist_orders
                        HistoryTab.DEALS -> R.string.trade_hist_deals
                    },
                ).uppercase()
                // The bar below is kept as transparent rather than removed on unselected tabs, so
                // every tab has the same height and the labels don't shift when the selection
                // changes.
                Text(
                    text = label,
                    style = TxType.labelM,
                    color = if (isSelected) TxTheme.colors.textPrimary else TxTheme.colors.textTertiary,
                    modifier = Modifier.padding(vertical = TxSpace.s4),
                )
                // Underline indicator, only coloured for the selected tab
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(
                            if (isSelected) TxTheme.colors.primary else Color.Transparent,
                        ),
                )
            }
        }
    }
}

@Composable
private fun HistoryList(
    state: HistoryUiState,
    onLoadMore: () -> Unit,
    onShowQuotes: () -> Unit,
) {
    val listState = rememberLazyListState()
    // True once the last visible item is within four items of the end of the list.
    val nearEnd by remember {
        derivedStateOf {
            // With 30 items and index 26 the last visible one, 26 >= 30 - 4 holds. When nothing is
            // laid out yet, the index falls back to 0.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0
            last >= listState.layoutInfo.totalItemsCount - 4
        }
    }
    // distinctUntilChanged plus filter fire onLoadMore only when nearEnd turns true, not on every
    // scroll frame. Keying on the tab restarts collection, so a new tab that is already near its
    // end requests a page at once.
    LaunchedEffect(listState, state.tab) {
        snapshotFlow { nearEnd }
            .distinctUntilChanged()
            .filter { it }
            .collect { onLoadMore() }
    }

    // rememberSaveable keeps expansion across configuration changes, and toggle adds or removes an
    // id from this set.
    var expanded by rememberSaveable { mutableStateOf(setOf<String>()) }
    val toggle: (String) -> Unit = { id ->
        expanded = if (id in expanded) expanded - id else expanded + id
    }

    LazyColumn(Modifier.fillMaxSize(), state = listState) {
        // This item is always emitted, so the list holds at least one item even when the totals or
        // counts are null and it draws nothing.
        item(key = "summary") {
            when (state.tab) {
                HistoryTab.POSITIONS, HistoryTab.DEALS ->
                    state.totals?.let { TotalsBlock(it) }
                HistoryTab.ORDERS ->
                    state.orderCounts?.let { CountsBlock(it) }
            }
        }
        if (state.isEmpty) {
            item(key = "empty") {
                EmptyState(
                    icon = Icons.Rounded.History,
                    title = stringResource(R.string.trade_hist_empty),
                    subtitle = stringResource(R.string.trade_hist_empty_subtitle),
                    links = listOf(
                        EmptyStateLink(
                            stringResource(R.string.trade_link_quotes),
                            onShowQuotes,
                        ),
                    ),
                )
            }
        }
        // Keys taken from row, order and deal ids keep each item's identity stable as later pages
        // are appended.
        when (state.tab) {
            HistoryTab.POSITIONS -> items(
                items = historyRows(state),
                key = { row: HistoryRow -> row.key },
            ) { row ->
                when (row) {
                    is HistoryRow.Closed -> PositionRow(row.item, state.currency, row.key in expanded) { toggle(row.key) }
                    is HistoryRow.Balance -> BalanceRow(row.operation, state.currency)
                }
            }
            HistoryTab.ORDERS -> items(
                items = state.orders,
                key = { it.order.id },
            ) { entry ->
                OrderRow(entry, expanded = entry.order.id in expanded, onClick = { toggle(entry.order.id) })
            }
            HistoryTab.DEALS -> items(
                items = state.deals,
                key = { it.deal.id },
            ) { entry ->
                DealRowView(entry, expanded = entry.deal.id in expanded, onClick = { toggle(entry.deal.id) })
            }
        }
        if (state.loadingMore) {
            item(key = "more") { LoadingBlock() }
        }
    }
}

/**
 * A null or unparsable string yields 0L rather than throwing. Instant.parse needs a full ISO-8601
 * instant with a zone such as Z.
 */
private fun millisOf(iso: String?): Long =
    iso?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: 0L

// When sorted by time, merges closed positions and balance operations newest first.
// Until the whole position list is loaded, balance operations older than the oldest
// loaded position are left out; once it is loaded, every operation is kept.
private fun historyRows(state: HistoryUiState): List<HistoryRow> {
    // Each closed position carries its close time in milliseconds so it can be compared with
    // balance operations on one scale; for any other sort, or with no balance operations, this
    // list is returned in its given order.
    val closed = state.positions.map { HistoryRow.Closed(it, millisOf(it.position.closedAt)) }
    if (state.sort == HistorySort.TIME && state.balanceOps.isNotEmpty()) {
        // For example, with loaded positions closed at 1000 and 800 ms the floor is 800, so an
        // operation at 900 is kept and one at 700 is dropped; with no positions loaded yet,
        // MIN_VALUE keeps every operation.
        val floor =
            if (state.positionsEnd || closed.isEmpty()) Long.MIN_VALUE else closed.minOf { it.atMs }
        val balance = state.balanceOps
            .map { HistoryRow.Balance(it, millisOf(it.at)) }
            .filter { it.atMs >= floor }
        // The sort is stable, so a closed position and a balance operation with the same time keep
        // closed-before-balance order.
        return (closed + balance).sortedByDescending { it.atMs }
    }
    return closed
}

/** A balance operation (deposit or withdrawal) row in the history list. */
@Composable
internal fun BalanceRow(
    operation: BalanceOperationDto,
    currency: String,
) {
    val amount = operation.amount.toDecimalOrZero()
    // A zero amount counts as a deposit; only a negative amount is shown as a withdrawal.
    val isDeposit = amount.signum() >= 0
    // The colour comes from the raw amount string, while the shown text comes from the parsed
    // decimal.
    RowFrame(
        title = {
            Text(
                text = stringResource(
                    if (isDeposit) R.string.trade_hist_balance_deposit
                    else R.string.trade_hist_balance_withdrawal,
                ),
                color = TxTheme.colors.textPrimary,
                style = TxType.titleS,
            )
        },
        subtitle = stringResource(R.string.trade_hist_balance_operation),
        time = TradeFormat.dateTime(operation.at),
        value = plain(amount),
        valueColor = pnlColor(operation.amount),
        expanded = false,
        // A balance operation has nothing to open, so tapping it does nothing.
        onClick = {},
        details = {},
    )
}

@Composable
private fun CloseReasonChip(reason: TradeReason?) {
    // Each handled reason pairs a chip tone with its label; any other reason, null included,
    // returns before anything is drawn, so no chip appears.
    val tone = when (reason) {
        TradeReason.TAKE_PROFIT -> StatusTone.SUCCESS to R.string.trade_hist_chip_tp
        TradeReason.STOP_LOSS -> StatusTone.DANGER to R.string.trade_hist_chip_sl
        TradeReason.STOP_OUT -> StatusTone.WARNING to R.string.trade_hist_chip_stop_out
        else -> return
    }
    StatusChip(text = stringResource(tone.second), tone = tone.first)
}

// Totals breakdown above the list: profit, deposit, withdrawal, swap, commission and
// balance, always shown, followed by a divider.
@Composable
private fun TotalsBlock(totals: HistoryTotals) {
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only the profit row takes a colour from its value's sign; the other rows use the default
        // label colour.
        LeaderRow(
            label = stringResource(R.string.trade_hist_profit),
            value = plain(totals.profit),
            valueColor = pnlColor(totals.profit.toPlainString()),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_deposit),
            value = plain(totals.deposit),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_withdrawal),
            value = plain(totals.withdrawal),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_swap),
            value = plain(totals.swap),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_commission),
            value = plain(totals.commission),
        )
        LeaderRow(
            label = stringResource(R.string.trade_hist_balance),
            value = plain(totals.balance),
        )
    }
    // The divider sits outside the padded Column, so the gutter padding does not apply to it.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}

@Composable
private fun CountsBlock(counts: OrderCounts) {
    Column(
        modifier = Modifier.padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
    ) {
        LeaderRow(stringResource(R.string.trade_hist_filled), counts.filled.toString())
        LeaderRow(stringResource(R.string.trade_hist_cancelled), counts.cancelled.toString())
        // The total is read straight from counts rather than summed from the two rows above.
        LeaderRow(stringResource(R.string.trade_hist_total), counts.total.toString())
    }
    // The divider sits after the Column, so the Column's padding applies only to the three rows
    // and not to the divider.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}

// ───────────────────────────────────────────── rows ──────────────────────────

@Composable
internal fun PositionRow(item: ClosedItem, currency: String, expanded: Boolean, onClick: () -> Unit) {
    val p = item.position
    // RowFrame gets its arguments by position: header, price line, close time, profit text, profit
    // colour, expanded, onClick, then detail content. Keep this order, because swapping two String
    // arguments would still compile.
    RowFrame(
        {
            Row(
                horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                SymbolLine(
                    symbol = p.symbol,
                    sideText = sideLabel(p.side).lowercase(),
                    side = p.side,
                    volume = TradeFormat.volume(p.initialVolume),
                )
                CloseReasonChip(reason = p.closeReason)
            }
        },
        stringResource(
            R.string.trade_price_arrow,
            TradeFormat.price(p.openPrice, item.digits),
            TradeFormat.price(p.closePrice, item.digits),
        ),
        TradeFormat.dateTime(p.closedAt),
        plain(p.profit.toDecimalOrZero()),
        pnlColor(p.profit),
        expanded,
        onClick,
        {
            // Pairs show in list order; stop loss and take profit share the price digits, while
            // swap and commission use the passed currency.
            DetailGrid(
                listOf(
                    stringResource(R.string.trade_hist_position) to stringResource(R.string.trade_hist_ticket, p.number),
                    stringResource(R.string.trade_hist_open) to TradeFormat.dateTime(p.openedAt),
                    stringResource(R.string.trade_hist_close) to TradeFormat.dateTime(p.closedAt),
                    stringResource(R.string.trade_hist_open_price) to TradeFormat.price(p.openPrice, item.digits),
                    stringResource(R.string.trade_hist_close_price) to TradeFormat.price(p.closePrice, item.digits),
                    stringResource(R.string.trade_hist_sl) to TradeFormat.price(p.stopLoss, item.digits),
                    stringResource(R.string.trade_hist_tp) to TradeFormat.price(p.takeProfit, item.digits),
                    stringResource(R.string.trade_hist_swap_short) to TradeFormat.money(p.swap, currency),
                    stringResource(R.string.trade_hist_commission_short) to TradeFormat.money(p.commission, currency),
                    stringResource(R.string.trade_hist_reason) to reasonLabel(p.closeReason),
                ),
            )
        },
    )
}

// Order and deal rows of the trade history and their expanded detail.

@Composable
private fun OrderRow(item: HistoryOrderItem, expanded: Boolean, onClick: () -> Unit) {
    val order = item.order
    // The side/type label is lowercased so it reads as a sub-label next to the symbol in the
    // header.
    val typeText = orderTypeLabel(order.side, order.type).lowercase()
    // Prefers the execution price and falls back to the requested price, so a filled order shows
    // where it actually traded.
    val at = order.fillPrice ?: order.price
    // A market order that has not filled has no meaningful price, so its title shows the status
    // text instead of "at <price>". A filled market order, or any other order type, shows the
    // price from the line above.
    val title = if (order.type == OrderType.MARKET && order.fillPrice == null) {
        statusLabel(order.status)
    } else {
        "${stringResource(R.string.trade_order_at)} ${TradeFormat.price(at, item.digits)}"
    }
    // Picks the most recent lifecycle time that exists: fill time, then cancel time, then creation
    // time. For example, a pending limit order with neither filled nor cancelled time shows when
    // it was created.
    val time = order.filledAt ?: order.cancelledAt ?: order.createdAt
    // The status string fills the status slot for every order, so an unfilled market order shows
    // it twice, as title and as status.
    RowFrame(
        title = {
            SymbolLine(order.symbol, typeText, order.side, TradeFormat.volume(order.volume))
        },
        subtitle = title,
        time = TradeFormat.dateTime(time),
        value = statusLabel(order.status),
        valueColor = TxTheme.colors.textSecondary,
        expanded = expanded,
        onClick = onClick,
        details = {
            DetailGrid(
                listOfNotNull(
                    stringResource(R.string.trade_hist_order) to stringResource(R.string.trade_hist_ticket, order.number),
                    stringResource(R.string.trade_hist_state) to statusLabel(order.status),
                    stringResource(R.string.trade_hist_volume) to TradeFormat.volume(order.volume),
                    stringResource(R.string.trade_hist_price) to TradeFormat.price(order.price, item.digits),
                    stringResource(R.string.trade_hist_fill_price) to TradeFormat.price(order.fillPrice, item.digits),
                    stringResource(R.string.trade_hist_sl) to TradeFormat.price(order.stopLoss, item.digits),
                    stringResource(R.string.trade_hist_tp) to TradeFormat.price(order.takeProfit, item.digits),
                    stringResource(R.string.trade_hist_created) to TradeFormat.dateTime(order.createdAt),
                    stringResource(R.string.trade_hist_done) to TradeFormat.dateTime(order.filledAt ?: order.cancelledAt),
                    order.expiresAt?.let { stringResource(R.string.trade_hist_expires) to TradeFormat.dateTime(it) },
                    order.rejectReason?.let { stringResource(R.string.trade_hist_reject) to it },
                    stringResource(R.string.trade_hist_reason) to reasonLabel(order.reason),
                )
            )
        },
    )
}

/**
 * Renders one deal as a history row. Its header, result figure and colour depend on whether the
 * deal closed a position or opened one.
 */
@Composable
private fun DealRowView(item: HistoryDealItem, expanded: Boolean, onClick: () -> Unit) {
    val deal = item.deal
    // Only an OUT entry counts as closing; every other entry value is treated as an opening deal.
    val closing = deal.entry == DealEntry.OUT
    // The entry text is appended after the volume in the header, for example "0.10, <entry text>".
    val entry = stringResource(
        if (closing) R.string.trade_hist_deal_entry_out else R.string.trade_hist_deal_entry_in,
    )
    // A closing deal shows its profit. An opening deal shows its commission, since it has no
    // realised profit yet. Only closing rows colour the figure by profit; opening rows use the
    // secondary text colour.
    val result = if (closing) deal.profit else deal.commission
    RowFrame(
        title = {
            SymbolLine(
                symbol = deal.symbol,
                sideText = sideLabel(deal.side).lowercase(),
                side = deal.side,
                volume = "${TradeFormat.volume(deal.volume)}, $entry",
            )
        },
        subtitle = "${stringResource(R.string.trade_order_at)} ${TradeFormat.price(deal.price, item.digits)}",
        time = TradeFormat.dateTime(deal.executedAt),
        value = plain(result.toDecimalOrZero()),
        valueColor = if (closing) pnlColor(deal.profit) else TxTheme.colors.textSecondary,
        expanded = expanded,
        onClick = onClick,
        details = {
            DetailGrid(
                listOfNotNull(
                    stringResource(R.string.trade_hist_deal) to stringResource(R.string.trade_hist_ticket, deal.number),
                    deal.positionNumber?.let { stringResource(R.string.trade_hist_position) to stringResource(R.string.trade_hist_ticket, it) },
                    stringResource(R.string.trade_hist_entry) to stringResource(
                        if (closing) R.string.trade_hist_entry_out else R.string.trade_hist_entry_in,
                    ),
                    stringResource(R.string.trade_hist_price) to TradeFormat.price(deal.price, item.digits),
                    stringResource(R.string.trade_hist_profit_short) to plain(deal.profit.toDecimalOrZero()),
                    stringResource(R.string.trade_hist_swap_short) to plain(deal.swap.toDecimalOrZero()),
                    stringResource(R.string.trade_hist_commission_short) to plain(deal.commission.toDecimalOrZero()),
                    stringResource(R.string.trade_hist_reason) to reasonLabel(deal.reason),
                )
            )
        },
    )
}

// One expandable history row: title, subtitle, time, value and, when expanded, the details.
@Composable
private fun RowFrame(
    title: @Composable () -> Unit,
    subtitle: String,
    time: String,
    value: String,
    valueColor: Color,
    expanded: Boolean,
    onClick: () -> Unit,
    details: @Composable () -> Unit,
) {
    // Putting clickable on the outer Column makes the whole row, expanded details included, one
    // tap target.
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives this column whatever width the right column leaves, so time and
            // value keep their natural width.
            Column(modifier = Modifier.weight(1f)) {
                title()
                Text(subtitle, color = TxTheme.colors.textTertiary, style = TxType.numS)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(time, color = TxTheme.colors.textTertiary, style = TxType.bodyS)
                Text(value, color = valueColor, style = TxType.numM, textAlign = TextAlign.End)
            }
        }
        // When collapsed, details() is never called, so its content is not composed.
        if (expanded) {
            Column(
                modifier = Modifier.padding(
                    start = TxSpace.gutter, end = TxSpace.gutter, bottom = TxSpace.s3,
                ),
            ) { details() }
        }
        // The divider comes after the details, so it always marks the bottom of the whole row.
        HorizontalDivider(color = TxTheme.colors.stroke1)
    }
}

// Single line that shows a trade's symbol, side and volume.
@Composable
private fun SymbolLine(symbol: String, sideText: String, side: OrderSide, volume: String) {
    // Vertical centering keeps the titleS symbol and the smaller labelM text aligned, and
    // TxSpace.s2 is the only gap between them.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.trade_pro_symbol_comma, symbol),
            color = TxTheme.colors.textPrimary,
            style = TxType.titleS,
        )
        // The side enum only picks the color, with BUY in the up color and every other side in the
        // down color; the shown words come from sideText.
        Text(
            text = stringResource(R.string.trade_hist_side_volume, sideText, volume),
            color = if (side == OrderSide.BUY) TxTheme.direction.up else TxTheme.direction.down,
            style = TxType.labelM,
        )
    }
}

/** Lays out label/value pairs two per row; a lone pair keeps half the width via a spacer box. */
@Composable
private fun DetailGrid(pairs: List<Pair<String, String>>) {
    // chunked(2) splits the list into rows, so 5 pairs give rows of 2, 2 and 1; an empty list
    // draws nothing.
    pairs.chunked(2).forEach { row ->
        Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s1),
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
        ) {
            // Each cell gets weight 1f, so two cells split the row width equally.
            row.forEach { (label, value) ->
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.Top) {
                    // The label takes the cell's leftover width, so the value keeps its natural
                    // width at the cell's right end and a long label wraps instead of pushing it
                    // out.
                    Text(
                        label, color = TxTheme.colors.textTertiary, style = TxType.bodyS,
                        modifier = Modifier.weight(1f),
                    )
                    Text(value, color = TxTheme.colors.textSecondary, style = TxType.numS)
                }
            }
            // With chunked(2), only the last row of an odd-sized list holds a single pair.
            if (row.size == 1) Box(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * The status picks one resource id and looks it up once.
 */
@Composable
private fun statusLabel(status: OrderStatus): String = stringResource(
    when (status) {
        OrderStatus.FILLED -> R.string.trade_hist_status_filled
        OrderStatus.CANCELLED -> R.string.trade_hist_status_cancelled
        OrderStatus.EXPIRED -> R.string.trade_hist_status_expired
        OrderStatus.REJECTED -> R.string.trade_hist_status_rejected
        OrderStatus.PENDING -> R.string.trade_hist_status_pending
    },
)

/**
 * stringResource is called inside each branch because the null case returns a literal, not a
 * resource id.
 */
@Composable
private fun reasonLabel(reason: TradeReason?): String = when (reason) {
    TradeReason.TAKE_PROFIT -> stringResource(R.string.trade_hist_reason_tp)
    TradeReason.STOP_LOSS -> stringResource(R.string.trade_hist_reason_sl)
    TradeReason.STOP_OUT -> stringResource(R.string.trade_hist_reason_stop_out)
    TradeReason.CLIENT -> stringResource(R.string.trade_hist_reason_client)
    TradeReason.ADMIN -> stringResource(R.string.trade_hist_reason_admin)
    // A missing reason shows a fixed dash, which is the same in every locale.
    null -> "—"
}

@Composable
private fun sortLabel(sort: HistorySort): String = stringResource(
    when (sort) {
        HistorySort.TIME -> R.string.trade_hist_sort_time
        HistorySort.SYMBOL -> R.string.trade_hist_sort_symbol
        HistorySort.PROFIT -> R.string.trade_hist_sort_profit
    },
)

/**
 * The label names the preset only; no date range is added to it.
 */
@Composable
private fun presetName(preset: HistoryPreset): String = stringResource(
    when (preset) {
        HistoryPreset.TODAY -> R.string.trade_period_today
        HistoryPreset.CURRENT_WEEK -> R.string.trade_period_week
        HistoryPreset.CURRENT_MONTH -> R.string.trade_period_month
        HistoryPreset.LAST_WEEK -> R.string.trade_period_last_week
        HistoryPreset.LAST_MONTH -> R.string.trade_period_last_month
        HistoryPreset.LAST_3_MONTHS -> R.string.trade_period_3_months
        HistoryPreset.CUSTOM -> R.string.trade_period_custom_long
    },
)

/** Compose label text for the selected [range]. */
@Composable
fun rangeLabel(range: HistoryRange): String =
    if (range.preset == HistoryPreset.CUSTOM) datesLabel(range) else presetName(range.preset)

/** A single date when the range covers one day, otherwise a start–end period label. */
@Composable
private fun datesLabel(range: HistoryRange): String =
    if (range.startDate == range.endDate) {
        TradeFormat.date(range.startDate)
    } else {
        // Both dates are formatted before they fill the two arguments of trade_period_range.
        stringResource(R.string.trade_period_range, TradeFormat.date(range.startDate), TradeFormat.date(range.endDate))
    }

/**
 * The empty second argument is passed to money, and trim strips any surrounding whitespace left in
 * the result.
 */
private fun plain(amount: BigDecimal): String = TradeFormat.money(amount, "").trim()

/**
 * A null string and a string that toDecimalOrNull rejects both give zero, so "abc" yields 0.
 */
private fun String?.toDecimalOrZero(): BigDecimal = this?.toDecimalOrNull() ?: BigDecimal.ZERO
