/*
 * Shows the pro trade tab's body by picking one of four states from TradeUiState: a sign-in
 * prompt, a loading block, a no-account prompt offering a demo or real account, or the trade list
 * for the current account. The checks run in order, so a signed-out user sees the sign-in prompt
 * even while accounts are loading. A practice coach overlay sits on top of whichever state is
 * shown.
 *
 * Renders the pro trading tab as one lazy list built by tradeListContent. A long-press on a row stores that row's id in saveable state, which opens an item menu sheet
 * whose entries come from the same actions object. Dismissing the sheet clears the id. Guided
 * practice state from a Hilt view model marks the row of the position being practised.
 *
 * Renders the account summary block of the pro trade tab. It shows an optional headline profit,
 * then label and value rows for balance, credit, equity, margin, free margin and margin level, and
 * ends with a divider. Amounts come as strings from AccountSummaryDto and are formatted through
 * TradeFormat in the given currency. The hasPositions flag controls the position-dependent lines:
 * profit, margin and margin level appear only when it is true.
 *
 * Lays out a row with the label at the start, the value at the end, and a flexible box between
 * them that draws small dots along its bottom edge as a leader. The drawing lambda is remembered
 * per stroke colour, so recomposition reuses it until that colour changes.
 *
 * Renders one open position in the pro trade list as a tappable row whose expanded state belongs
 * to the caller: PositionLine only reads `expanded` and reports taps and long presses through its
 * callbacks. Prices and levels are formatted with the item's digits, while profit, swap and
 * commission use the account currency passed in. The row's actions are built from the position's
 * id and symbol and routed to the shared ProTradeActions.
 *
 * Draws one placed order as a list row showing symbol, side, volume, the order price against the
 * market price, and its stop-loss and take-profit levels. OrderLine keeps no state of its own. The
 * caller owns the expanded flag and the click handlers, and this code only reflects the flag and
 * forwards taps and long-presses. When expanded, it adds the placed time, the expiry, the ticket
 * number and an action strip built from the caller's ProTradeActions. Every price is formatted
 * with the item's digits.
 *
 * Private Compose pieces that lay out an order's symbol and side, its optional stop-loss and
 * take-profit levels, and label-value detail rows. Each one takes its colors, text styles and
 * spacing from the design-system theme and builds its text from localized string resources. Level
 * prices go through TradeFormat.price with the caller's digit count.
 *
 * Turns the actions for an open position or a pending order into RowAction lists, then renders a
 * list in one of two forms. positionActions and orderActions send close/modify (or modify/cancel)
 * to the same details callback by id, and chart and new order to callbacks by symbol, all through
 * ProTradeActions. ActionStrip shows the list inline as text buttons, and ItemMenuSheet shows it
 * as an icon menu under a title in a bottom sheet. Both keep list order, so the order in the
 * builders is the order on screen.
 *
 * Offers a sort picker for the open-trades list: an icon button opens a dropdown with one row per
 * OpenTradesSort value and a check on the current one. Picking a row closes the menu and then
 * passes the choice to onSort. Row labels come from a string-resource mapping, and a private
 * helper gives a signed amount without its currency suffix.
 *
 * Builds the rows of a trade screen's lazy list from an account summary and a TradesUiState. The
 * account item always comes first. Then at most one loading or empty item follows, chosen from the
 * empty flag and trades.synced. After that come a positions section and an orders section, each
 * added only when its own list has entries. The actions, the scrolling lambda, the expanded set
 * and menuState reach every PositionRow and OrderRow unchanged, so all rows share one expanded set
 * and one menu holder.
 */
package com.brinolix.client.feature.trade.tab

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Sort
import androidx.compose.material.icons.rounded.AddCircleOutline
import androidx.compose.material.icons.rounded.CandlestickChart
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.EmptyStateLink
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.domain.OpenTradesSort
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.tutorial.PracticeCoach
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.PracticeTargets
import com.brinolix.client.feature.trade.ui.SwipeRevealBox
import com.brinolix.client.feature.trade.tutorial.PracticeViewModel
import com.brinolix.client.feature.trade.ui.ListHeader
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.sideLabel
import kotlin.text.toBigDecimalOrNull

private const val CLOSE_ALL_MIN_POSITIONS = 2

@Composable
fun ProTradeContent(
    state: TradeUiState,
    actions: ProTradeActions,
    sortInHeader: Boolean,
    modifier: Modifier = Modifier,
) {
    // Reading the account into a local lets the compiler smart-cast it to non-null in the else
    // branch, where its summary is passed on.
    val account = state.account
    Box(modifier = modifier.fillMaxSize()) {
        when {
            !state.signedIn -> EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_trades_signed_out_title),
                subtitle = stringResource(R.string.trade_trades_signed_out_subtitle),
                actionLabel = stringResource(R.string.trade_log_in),
                onAction = actions.onSignIn,
            )
            // The spinner shows only while no account exists yet; once an account is present, the
            // list shows even if the status is still loading.
            account == null && state.accountsStatus == AccountsStatus.LOADING -> LoadingBlock()
            // Covers every other accounts status with no account.
            account == null -> EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_no_account_title),
                subtitle = stringResource(R.string.trade_no_account_subtitle),
                actionLabel = stringResource(R.string.trade_open_demo_account),
                onAction = actions.onCreateDemoAccount,
                links = listOf(
                    EmptyStateLink(
                        label = stringResource(R.string.trade_open_real_account_link),
                        onClick = remember(actions) {
                            // Falls back to the account switcher when no real-account action is set
                            { actions.onOpenRealAccount.let { it ?: actions.onOpenSwitcher }() }
                        },
                    ),
                ),
            )
            else -> TradeList(state, account.summary, actions, sortInHeader)
        }
        // Placed after the when so it draws above the content; matchParentSize fits it to the Box
        // without changing how the Box is measured.
        PracticeCoach(PracticeHost.TRADE, null, Modifier.matchParentSize())
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun TradeList(
    state: TradeUiState,
    summary: AccountSummaryDto,
    actions: ProTradeActions,
    sortInHeader: Boolean,
) {
    val trades = state.trades
    val currency = state.currency
    val expanded = trades.expanded
    // Null means no menu is open; rememberSaveable keeps an open menu across configuration
    // changes.
    val menuState = rememberSaveable { mutableStateOf<String?>(null) }
    var menuItemId by menuState
    // The list counts as empty only when both lists are empty, so a single order with no positions
    // still shows the grouped rows.
    val empty = trades.positions.isEmpty() && trades.orders.isEmpty()
    val listState = rememberLazyListState()
    // Keyed on listState, this gives a stable lambda, so rows read isScrollInProgress when they
    // call it instead of receiving a changing boolean.
    val isScrolling = remember(listState) { { listState.isScrollInProgress } }

    // Guided practice: while a practice run is active, resolve its position by the given id,
    // falling back to the first position whose symbol matches (case-insensitive).
    val practiceViewModel = hiltViewModel<PracticeViewModel>()
    val practiceState by practiceViewModel.state.collectAsStateWithLifecycle()
    // This is null when there is no practice state or the run is not active; an explicit
    // positionId takes priority over the symbol match.
    val practicePositionId: String? = practiceState
        ?.takeIf { it.running }
        ?.let { running ->
            running.positionId
                ?: trades.positions
                    .firstOrNull { it.position.symbol.equals(running.symbol, ignoreCase = true) }
                    ?.position?.id
        }

    LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
        tradeListContent(
            empty = empty,
            summary = summary,
            trades = trades,
            currency = currency,
            practiceTarget = practicePositionId.orEmpty(),
            actions = actions,
            scrolling = isScrolling,
            closedExpanded = expanded,
            sortInHeader = sortInHeader,
            menuState = menuState,
        )
    }

    // Item menu for the selected position or order.
    menuItemId?.let { id ->
        val closeTarget = trades.positions.firstOrNull { it.position.id == id }
        val order = trades.orders.firstOrNull { it.order.id == id }
        // Positions are checked first, so an id that matched both a position and an order would
        // open the position menu. If the id matches neither, for example after the item leaves the
        // lists, nothing is shown while menuItemId stays set.
        if (closeTarget != null) {
            ItemMenuSheet(
                title = stringResource(
                    R.string.trade_pro_position_title,
                    closeTarget.position.symbol,
                    closeTarget.position.number.toString(),
                ),
                onDismiss = { menuItemId = null },
                entries = positionActions(closeTarget.position.id, closeTarget.position.symbol, actions),
            )
        } else if (order != null) {
            ItemMenuSheet(
                title = stringResource(R.string.trade_pro_order_title, order.order.symbol, order.order.number.toString()),
                onDismiss = { menuItemId = null },
                entries = orderActions(order.order.id, order.order.symbol, actions),
            )
        }
    }

}

/**
 * One open position: swiping it left offers Close, a tap expands it and a long press opens its
 * item menu. The row of the position being practised carries the open-trades coach-mark target.
 */
@Composable
private fun PositionRow(
    item: PositionItem,
    practiceTarget: String,
    actions: ProTradeActions,
    scrolling: () -> Boolean,
    currency: String,
    expanded: Set<String>,
    menuState: MutableState<String?>,
) {
    val id = item.position.id
    SwipeRevealBox(
        actionLabel = stringResource(R.string.trade_pro_close),
        actionIcon = Icons.Rounded.Close,
        onAction = { actions.onSwipeClosePosition(id) },
        modifier = if (id == practiceTarget) Modifier.coachMarkTarget(PracticeTargets.OPEN_TRADES) else Modifier,
        isListScrolling = scrolling,
    ) {
        PositionLine(
            item = item,
            currency = currency,
            expanded = id in expanded,
            onClick = { actions.onToggleExpanded(id) },
            onLongClick = { menuState.value = id },
            actions = actions,
        )
    }
}

/** One pending order: swiping it left offers Cancel, a tap expands it and a long press opens its menu. */
@Composable
private fun OrderRow(
    item: OrderItem,
    actions: ProTradeActions,
    scrolling: () -> Boolean,
    expanded: Set<String>,
    menuState: MutableState<String?>,
) {
    val id = item.order.id
    SwipeRevealBox(
        actionLabel = stringResource(R.string.trade_pro_cancel_order),
        actionIcon = Icons.Rounded.Close,
        onAction = { actions.onSwipeCancelOrder(id) },
        isListScrolling = scrolling,
    ) {
        OrderLine(
            item = item,
            expanded = id in expanded,
            onClick = { actions.onToggleExpanded(id) },
            onLongClick = { menuState.value = id },
            actions = actions,
        )
    }
}

@Composable
private fun AccountBlock(
    summary: AccountSummaryDto,
    currency: String,
    hasPositions: Boolean,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (hasPositions) {
            // The same raw floatingPnl drives both the signed text and pnlColor, so the colour
            // always matches the sign shown.
            val profit = TradeFormat.signedMoney(summary.floatingPnl, currency)
            val profitLabel = stringResource(R.string.trade_pro_profit)
            Text(
                text = profit,
                style = TxType.numL.copy(
                    fontWeight = FontWeight.Bold,
                    fontSize = 22.sp,
                    lineHeight = 28.sp,
                ),
                color = pnlColor(summary.floatingPnl),
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = TxSpace.s2)
                    // Screen readers announce the label together with the amount.
                    .semantics {
                        contentDescription = "$profitLabel $profit"
                    },
            )
        }
        // Balance, equity and free margin rows are always emitted, in this fixed order around the
        // optional rows.
        LeaderRow(
            stringResource(R.string.trade_pro_balance),
            TradeFormat.money(summary.balance, currency),
        )
        // Hide the credit row when there's no credit.
        if ((summary.credit.toBigDecimalOrNull()?.signum() ?: 0) != 0) {
            // The row is shown only when credit parses to a nonzero number. For example, "0.00"
            // has signum 0 and is hidden, "-5" is shown, and a string that fails to parse falls
            // back to 0 and is hidden.
            LeaderRow(
                stringResource(R.string.trade_pro_credit),
                TradeFormat.money(summary.credit, currency),
            )
        }
        LeaderRow(
            stringResource(R.string.trade_pro_equity),
            TradeFormat.money(summary.equity, currency),
        )
        if (hasPositions) {
            LeaderRow(
                stringResource(R.string.trade_pro_margin),
                TradeFormat.money(summary.margin, currency),
            )
        }
        LeaderRow(
            stringResource(R.string.trade_pro_free_margin),
            TradeFormat.money(summary.freeMargin, currency),
        )
        if (hasPositions) {
            // Margin level goes through TradeFormat.percent, so it carries no currency, unlike
            // every other row.
            LeaderRow(
                stringResource(R.string.trade_pro_margin_level),
                TradeFormat.percent(summary.marginLevel),
            )
        }
    }
    // The divider sits outside the padded Column, so it is not inset by the gutter and is laid out
    // by the caller after the block.
    HorizontalDivider(color = TxTheme.colors.stroke1)
}

// A labelled row with a dotted leader line between its label and value.
@Composable
fun LeaderRow(label: String, value: String, valueColor: Color = TxTheme.colors.textPrimary) {
    // The colour is read here during composition, so the draw lambda captures a plain value.
    val dots = TxTheme.colors.stroke2
    Row(
        Modifier
            .fillMaxWidth()
            .heightIn(min = 28.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = TxTheme.colors.textPrimary, style = TxType.titleS)
        // This is keyed on the colour alone, so a new lambda is built only when the theme stroke
        // changes.
        val drawDots = remember(dots) {
            val drawDots: DrawScope.() -> Unit = {
                val gap = 6.dp.toPx()
                val r = 1.dp.toPx()
                var x = r
                while (x < size.width) {
                    // Centring at height minus r puts each dot on the bottom edge: 11dp in the
                    // 12dp box.
                    drawCircle(dots, r, Offset(x, size.height - r))
                    x += gap
                }
            }
            drawDots
        }
        Box(
            Modifier
                .weight(1f)
                .height(12.dp)
                .padding(horizontal = TxSpace.s3)
                .drawBehind(drawDots),
        )
        Text(value, color = valueColor, style = TxType.numM, textAlign = TextAlign.End)
    }
}

// One expandable position row: a summary line with the price line, the profit and
// levels, and, when expanded, the detail lines and action strip.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun PositionLine(
    item: PositionItem,
    currency: String,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    actions: ProTradeActions,
) {
    val position = item.position
    val colors = TxTheme.colors
    // The click handlers sit on the outer column, so taps and long presses anywhere in the row,
    // including the expanded details, reach the same callbacks.
    Column(
        modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the symbol and price column all the leftover width, which pushes the
            // profit column to the trailing edge at its natural width.
            Column(modifier = Modifier.weight(1f)) {
                SymbolSideLine(
                    position.symbol,
                    sideLabel(position.side),
                    position.side,
                    TradeFormat.volume(position.volume),
                )
                // Open and current prices both use item.digits, so both sides of the arrow show
                // the same precision.
                Text(
                    text = stringResource(
                        R.string.trade_price_arrow,
                        TradeFormat.price(position.openPrice, item.digits),
                        TradeFormat.price(position.currentPrice, item.digits),
                    ),
                    color = colors.textTertiary,
                    style = TxType.numS,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                // The text color comes from pnlColor applied to the same profit value, so the
                // amount and its color always agree.
                Text(
                    text = plainSigned(position.profit, currency),
                    color = pnlColor(position.profit),
                    style = TxType.numM,
                )
                // Stop loss and take profit use the same digits as the prices on the left.
                LevelsLine(position.stopLoss, position.takeProfit, item.digits)
            }
        }
        // Details and row actions, shown only while expanded.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(
                    start = TxSpace.gutter,
                    end = TxSpace.gutter,
                    bottom = TxSpace.s3,
                ),
            ) {
                DetailLine(
                    stringResource(R.string.trade_pro_open_time),
                    TradeFormat.dateTime(position.openedAt),
                )
                DetailLine(
                    stringResource(R.string.trade_pro_swap),
                    TradeFormat.money(position.swap, currency),
                )
                DetailLine(
                    stringResource(R.string.trade_pro_commission),
                    TradeFormat.money(position.commission, currency),
                )
                // The ticket number is turned into a string before it is placed into the
                // trade_number format.
                DetailLine(
                    stringResource(R.string.trade_pro_ticket),
                    stringResource(R.string.trade_number, position.number.toString()),
                )
                // The actions are built per row from the id and symbol, so each strip acts on this
                // position only.
                ActionStrip(positionActions(position.id, position.symbol, actions))
            }
        }
        // The divider comes after the animated block, so it slides down with the details when the
        // row expands; its start inset matches the row gutter.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}

// Row for one order; its details and actions show while expanded.
@Composable
private fun OrderLine(
    item: OrderItem,
    expanded: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    actions: ProTradeActions,
) {
    val order = item.order
    val colors = TxTheme.colors
    // The whole column handles clicks, so taps on the expanded details also reach onClick and
    // onLongClick.
    Column(Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f fills the free width and pushes the placed/levels column to the end edge.
            Column(Modifier.weight(1f)) {
                SymbolSideLine(order.symbol, orderTypeLabel(order.side, order.type), order.side, TradeFormat.volume(order.volume))
                // Shows a dash when there is no market price, and also when formatting returns
                // null.
                val market = item.marketPrice?.let { TradeFormat.price(it, item.digits) ?: "—" } ?: "—"
                Text(
                    stringResource(R.string.trade_price_arrow, TradeFormat.price(order.price, item.digits), market),
                    style = TxType.numS,
                    color = colors.textTertiary,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    stringResource(R.string.trade_pro_placed),
                    style = TxType.labelM,
                    color = colors.textSecondary,
                )
                LevelsLine(order.stopLoss, order.takeProfit, item.digits)
            }
        }

        // Expanding or collapsing animates the detail block instead of jumping the row height.
        AnimatedVisibility(visible = expanded) {
            Column(
                Modifier.padding(start = TxSpace.gutter, end = TxSpace.gutter, bottom = TxSpace.s3),
            ) {
                DetailLine(stringResource(R.string.trade_pro_placed_time), TradeFormat.dateTime(order.createdAt))
                DetailLine(
                    stringResource(R.string.trade_pro_expires),
                    order.expiresAt?.let { TradeFormat.dateTime(it) } ?: stringResource(R.string.trade_pro_gtc),
                )
                DetailLine(stringResource(R.string.trade_pro_ticket), stringResource(R.string.trade_number, order.number.toString()))
                ActionStrip(orderActions(order.id, order.symbol, actions))
            }
        }

        // The divider is drawn under every row, inset from the start by the gutter.
        HorizontalDivider(
            modifier = Modifier.padding(start = TxSpace.gutter),
            color = colors.stroke1,
        )
    }
}

@Composable
private fun SymbolSideLine(symbol: String, sideText: String, side: OrderSide, volume: String) {
    // Only BUY maps to the up color; any other side, including SELL, takes the down color.
    val sideColor = if (side == OrderSide.BUY) TxTheme.direction.up else TxTheme.direction.down
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        Text(stringResource(R.string.trade_pro_symbol_comma, symbol), style = TxType.titleS, color = TxTheme.colors.textPrimary)
        // Only the side-and-volume text takes the direction color; the symbol text stays in the
        // primary text color.
        Text(stringResource(R.string.trade_pro_side_volume, sideText, volume), style = TxType.labelM, color = sideColor)
    }
}

@Composable
private fun LevelsLine(stopLoss: String?, takeProfit: String?, digits: Int) {
    // Omit the line entirely when neither level is set.
    val parts = listOfNotNull(
        stopLoss?.let { stringResource(R.string.trade_pro_sl, TradeFormat.price(it, digits)) },
        takeProfit?.let { stringResource(R.string.trade_pro_tp, TradeFormat.price(it, digits)) },
    )
    if (parts.isEmpty()) return
    // With both levels set this shows the stop-loss text, two spaces, then the take-profit text;
    // with only one set, just that text.
    Text(parts.joinToString("  "), style = TxType.bodyS, color = TxTheme.colors.textTertiary)
}

@Composable
private fun DetailLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = TxSpace.s1),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The weighted label fills whatever width the value leaves, so the value sits at the right
        // edge and a long label wraps rather than squeezing it.
        Text(label, style = TxType.bodyS, color = TxTheme.colors.textTertiary, modifier = Modifier.weight(1f))
        Text(value, style = TxType.numS, color = TxTheme.colors.textSecondary)
    }
}

// Close and modify both open the position details.
private fun positionActions(id: String, symbol: String, actions: ProTradeActions): List<RowAction> = listOf(
    RowAction(R.string.trade_pro_close, Icons.Rounded.Close) { actions.onOpenPosition(id) },
    RowAction(R.string.trade_pro_modify, Icons.Rounded.Edit) { actions.onOpenPosition(id) },
    RowAction(R.string.trade_pro_chart, Icons.Rounded.CandlestickChart) { actions.onChart(symbol) },
    RowAction(R.string.trade_pro_new_order, Icons.Rounded.AddCircleOutline) { actions.onNewOrder(symbol) },
)

// Modify and cancel both open the order details.
private fun orderActions(id: String, symbol: String, actions: ProTradeActions): List<RowAction> = listOf(
    RowAction(R.string.trade_pro_modify, Icons.Rounded.Edit) { actions.onOpenOrder(id) },
    RowAction(R.string.trade_pro_cancel_order, Icons.Rounded.Close) { actions.onOpenOrder(id) },
    RowAction(R.string.trade_pro_chart, Icons.Rounded.CandlestickChart) { actions.onChart(symbol) },
    RowAction(R.string.trade_pro_new_order, Icons.Rounded.AddCircleOutline) { actions.onNewOrder(symbol) },
)

/**
 * Labels only: an entry's icon is not drawn in this strip.
 */
@Composable
private fun ActionStrip(entries: List<RowAction>) {
    // SpaceBetween puts the first entry at the start edge and the last at the end edge, spreading
    // the rest evenly across the full width.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // Entries appear left to right in list order, each tappable as a button.
        entries.forEach { entry ->
            Text(
                stringResource(entry.labelRes),
                style = TxType.labelM,
                color = TxTheme.colors.primaryText,
                modifier = Modifier
                    // Visual stays minimal; touch area meets the minimum touch target height.
                    .heightIn(min = TxSize.minTouchTarget)
                    .clickable(role = Role.Button, onClick = entry.onClick)
                    .padding(horizontal = TxSpace.s2, vertical = TxSpace.s4),
            )
        }
    }
}

@Composable
private fun ItemMenuSheet(title: String, onDismiss: () -> Unit, entries: List<RowAction>) {
    // Dismissing the sheet from outside calls onDismiss without running any entry.
    TxBottomSheet(onDismiss = onDismiss) {
        // The title is the only non-tappable content and sits above the entries.
        Text(
            title,
            style = TxType.bodyM,
            color = TxTheme.colors.textSecondary,
            modifier = Modifier.padding(bottom = TxSpace.s2),
        )
        entries.forEach { entry ->
            MenuItem(entry.icon, stringResource(entry.labelRes)) {
                // The sheet is asked to close before the entry's callback runs, so a tap always
                // closes the menu as well as acting.
                onDismiss()
                entry.onClick()
            }
        }
    }
}

@Composable
fun SortMenuButton(current: OpenTradesSort, onSort: (OpenTradesSort) -> Unit) {
    // rememberSaveable keeps the menu open across configuration changes such as rotation.
    var open by rememberSaveable { mutableStateOf(false) }
    // The Box gives the DropdownMenu a parent, so it opens anchored to the button.
    Box {
        IconButton(onClick = { open = true }) {
            Icon(
                imageVector = Icons.AutoMirrored.Rounded.Sort,
                contentDescription = stringResource(R.string.trade_pro_sort),
                tint = TxTheme.colors.textSecondary,
            )
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Every enum value gets a row, so a new value shows up here without changes.
            OpenTradesSort.entries.forEach { sort ->
                DropdownMenuItem(
                    text = { Text(stringResource(sortLabel(sort)), style = TxType.bodyM) },
                    onClick = {
                        open = false
                        onSort(sort)
                    },
                    trailingIcon = {
                        if (sort == current) {
                            // With no content description, screen readers announce only the row's
                            // label.
                            Icon(Icons.Rounded.Check, contentDescription = null, tint = TxTheme.colors.primaryText)
                        }
                    },
                )
            }
        }
    }
}

/**
 * The when has no else branch, so a new OpenTradesSort value won't compile until it has a label
 * here.
 */
@androidx.annotation.StringRes
private fun sortLabel(sort: OpenTradesSort): Int = when (sort) {
    OpenTradesSort.OPEN_TIME -> R.string.trade_pro_sort_time
    OpenTradesSort.INSTRUMENT -> R.string.trade_pro_sort_symbol
    OpenTradesSort.PNL -> R.string.trade_pro_sort_profit
}

/** A signed amount with the currency suffix stripped. */
private fun plainSigned(amount: String, currency: String): String =
    TradeFormat.signedMoney(amount, currency).removeSuffix(" $currency").trim()

// Lazy list content of the trade screen: the account block, the loading or
// empty state, then the open positions and the pending orders.
private fun LazyListScope.tradeListContent(
    empty: Boolean,
    summary: AccountSummaryDto,
    trades: TradesUiState,
    currency: String,
    practiceTarget: String,
    actions: ProTradeActions,
    scrolling: () -> Boolean,
    closedExpanded: Set<String>,
    sortInHeader: Boolean,
    menuState: MutableState<String?>,
) {
    // The fixed key keeps the account block's identity across recompositions. hasPositions comes
    // from the positions list, not from the empty flag.
    item(key = "account", contentType = "account") {
        AccountBlock(summary, currency, hasPositions = trades.positions.isNotEmpty())
    }
    when {
        // Before the first sync, show a spinner rather than the empty state.
        empty && !trades.synced -> item(key = "loading") {
            // fillParentMaxSize sizes the box to the list's viewport, so the spinner centres in
            // the visible area rather than in a row that only wraps it.
            Box(Modifier.fillParentMaxSize()) {
                LoadingSpinner(
                    Modifier.align(Alignment.Center),
                    label = stringResource(R.string.trade_trades_loading),
                )
            }
        }
        // This branch is reached only when empty is true and trades.synced is true. When empty is
        // false, neither branch adds an item. The sections below test their own lists, not empty,
        // so they are added whatever this branch chose.
        empty -> item(key = "empty") {
            EmptyState(
                icon = Icons.Rounded.CandlestickChart,
                title = stringResource(R.string.trade_trades_empty_title),
                subtitle = stringResource(R.string.trade_trades_empty_subtitle),
                links = listOf(
                    EmptyStateLink(
                        stringResource(R.string.trade_link_quotes),
                        actions.onShowQuotes,
                    ),
                    EmptyStateLink(
                        stringResource(R.string.trade_link_discover),
                        actions.onOpenDiscover,
                    ),
                ),
            )
        }
    }

    if (trades.positions.isNotEmpty()) {
        item(key = "positions-header", contentType = "header") {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = TxSpace.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title all the leftover width, which pushes the sort and
                // close-all buttons to the end of the row.
                ListHeader(
                    text = stringResource(R.string.trade_positions_count, trades.positions.size),
                    modifier = Modifier.weight(1f),
                )
                // When sortInHeader is false, the header carries only the count and, when allowed,
                // close-all.
                if (sortInHeader) {
                    SortMenuButton(current = trades.sort, onSort = actions.onSort)
                }
                // With exactly one position the close-all button is hidden. With two or more it
                // appears.
                if (trades.positions.size >= 2) {
                    TxButton(
                        text = stringResource(R.string.trade_close_all),
                        onClick = actions.onCloseAll,
                        variant = TxButtonVariant.TEXT,
                    )
                }
            }
        }
        // Rows are keyed by position id, so each row keeps its state when a new sort reorders the
        // list. Compose lazy lists reject duplicate keys, so these ids must be unique.
        items(trades.positions, key = { it.position.id }, contentType = { "position" }) { item ->
            PositionRow(
                item = item,
                practiceTarget = practiceTarget,
                actions = actions,
                scrolling = scrolling,
                currency = currency,
                expanded = closedExpanded,
                menuState = menuState,
            )
        }
    }

    if (trades.orders.isNotEmpty()) {
        item(key = "orders-header", contentType = "header") {
            ListHeader(stringResource(R.string.trade_pending_orders_count, trades.orders.size))
        }
        // Order rows get the same closedExpanded set and menuState as position rows, so both kinds
        // of row share that state.
        items(trades.orders, key = { it.order.id }, contentType = { "order" }) { item ->
            OrderRow(
                item = item,
                actions = actions,
                scrolling = scrolling,
                expanded = closedExpanded,
                menuState = menuState,
            )
        }
    }

}

/** A centred progress indicator with a caption under it. */
@Composable
private fun LoadingSpinner(modifier: Modifier = Modifier, label: String) {
    Column(
        modifier = modifier.padding(TxSpace.s4),
        verticalArrangement = Arrangement.spacedBy(TxSpace.s2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = TxTheme.colors.textSecondary)
        Text(label, style = TxType.bodyS, color = TxTheme.colors.textSecondary)
    }
}
