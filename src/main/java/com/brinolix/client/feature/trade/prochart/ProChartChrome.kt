/*
 * Draws the chart's top toolbar as one fixed-height row with a divider below it, and switches the
 * row between two modes based on state.pickerOpen. One mode is a scrollable strip of timeframe
 * options plus a settings button. The other shows the optional middle slot, the chart tool icons,
 * the current timeframe label, the trade panel toggle and the new-order button. Every visible flag
 * and selection comes from ProChartBarState, and every tap only calls a lambda on
 * ProChartBarActions. The mode changes only when the caller passes a state with a different
 * pickerOpen.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AddBox
import androidx.compose.material.icons.rounded.Draw
import androidx.compose.material.icons.rounded.Insights
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.graphics.vector.ImageVector
import com.brinolix.client.core.designsystem.theme.TxDimens
import com.brinolix.client.core.model.Timeframe
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.ArrowDropDown
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.model.AccountType
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.HourglassTop
import com.brinolix.client.feature.trade.ui.durationText
import com.brinolix.client.feature.trade.ui.rememberNow
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.Dp
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.component.TradeSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.instrument.LotCardState
import com.brinolix.client.core.designsystem.component.PriceText
import com.brinolix.client.core.designsystem.format.PriceFormat
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import com.brinolix.client.feature.trade.ui.RepeatButton
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.PathBuilder

/** The chart's top bar: chart controls, the timeframe picker, and the trade panel toggle. */
@Composable
fun ProChartTopBar(
    state: ProChartBarState,
    actions: ProChartBarActions,
    modifier: Modifier = Modifier,
    /** Slot rendered between navigation and chart controls; a weighted spacer fills its place when absent. */
    middle: (@Composable androidx.compose.foundation.layout.RowScope.() -> Unit)? = null,
) {
    // The theme colors are read once and reused for the background, the icon tints and the
    // divider.
    val colors = TxTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.surface1),
    ) {
        // The row has a fixed height, and its TxSpace.s1 horizontal padding applies in both modes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(ProChartBarHeight)
                .padding(horizontal = TxSpace.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The navigation button shows in both modes, and showBack picks both its icon and its
            // spoken label, so the two always match.
            IconButton(onClick = actions.onNavigation) {
                Icon(
                    imageVector = if (state.showBack) {
                        Icons.AutoMirrored.Rounded.ArrowBack
                    } else {
                        Icons.Rounded.Menu
                    },
                    contentDescription = stringResource(
                        if (state.showBack) R.string.trade_back else R.string.trade_pro_chart_menu,
                    ),
                    tint = colors.textPrimary,
                )
            }
            // Picker mode replaces the middle slot and every chart control, leaving only the
            // navigation button before the timeframe strip.
            if (state.pickerOpen) {
                // weight(1f) gives the strip all the width left after the two icon buttons, and
                // horizontal scrolling keeps options reachable when they overflow. The scroll
                // state is remembered inside this branch, so it is dropped when the picker closes
                // and starts at the beginning each time it reopens.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .horizontalScroll(rememberScrollState()),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Selection is decided by equality with state.timeframe, so if the current
                    // timeframe is not in ChartTimeframes.ALL, no option is marked selected.
                    ChartTimeframes.ALL.forEach { timeframe ->
                        TimeframeOption(
                            timeframe = timeframe,
                            selected = timeframe == state.timeframe,
                            onClick = { actions.onTimeframe(timeframe) },
                        )
                    }
                }
                IconButton(onClick = actions.onSettings) {
                    Icon(
                        imageVector = Icons.Rounded.Settings,
                        contentDescription = stringResource(R.string.trade_pro_chart_settings),
                        tint = colors.textSecondary,
                    )
                }
            } else {
                // The slot or the weighted spacer takes up the free width and pushes the following
                // controls to the right end. A slot that does not fill the width itself leaves the
                // controls right after it.
                if (middle != null) {
                    middle()
                } else {
                    Spacer(Modifier.weight(1f))
                }
                // Only the crosshair icon reflects an on/off state, while the indicators and
                // objects icons always pass active = false.
                if (state.crosshairAvailable) {
                    BarIcon(
                        icon = CrosshairIcon,
                        description = stringResource(R.string.trade_pro_chart_crosshair),
                        active = state.crosshairOn,
                        onClick = actions.onCrosshair,
                    )
                }
                if (state.indicatorsAvailable) {
                    BarIcon(
                        icon = Icons.Rounded.Insights,
                        description = stringResource(R.string.trade_pro_chart_indicators),
                        active = false,
                        onClick = actions.onIndicators,
                    )
                }
                // The label is computed once and used both as the visible text and inside the
                // formatted accessibility description.
                val timeframeLabel = ChartTimeframes.label(state.timeframe)
                val timeframeDescription = stringResource(R.string.trade_pro_chart_timeframe, timeframeLabel)
                // The minimum width of 48dp keeps a very short label tappable. mergeDescendants
                // makes screen readers announce this box as one button with timeframeDescription
                // rather than the bare label text.
                Box(
                    modifier = Modifier
                        .height(ProChartBarHeight)
                        .widthIn(min = 48.dp)
                        .clip(RoundedCornerShape(TxRadius.s))
                        .clickable(role = Role.Button, onClick = actions.onTogglePicker)
                        .semantics(mergeDescendants = true) {
                            contentDescription = timeframeDescription
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = timeframeLabel,
                        modifier = Modifier.padding(horizontal = TxSpace.s3),
                        color = colors.textPrimary,
                        style = TxType.titleS,
                    )
                }
                if (state.objectsAvailable) {
                    BarIcon(
                        icon = Icons.Rounded.Draw,
                        description = stringResource(R.string.trade_pro_chart_objects),
                        active = false,
                        onClick = actions.onObjects,
                    )
                }
                BarIcon(
                    icon = Icons.Rounded.Lightbulb,
                    description = stringResource(R.string.trade_insights),
                    active = false,
                    onClick = actions.onInsights,
                )
                // The trade panel toggle always shows, and its highlight follows tradePanelOn.
                TradePanelButton(
                    description = stringResource(R.string.trade_pro_chart_trade_panel),
                    active = state.tradePanelOn,
                    onClick = actions.onTradePanel,
                )
                // The new-order button always shows in this mode and is tinted with the primary
                // color so it stands apart from the other controls.
                IconButton(onClick = actions.onNewOrder) {
                    Icon(
                        imageVector = Icons.Rounded.AddBox,
                        contentDescription = stringResource(R.string.trade_pro_chart_new_order),
                        tint = colors.primary,
                    )
                }
            }
        }
        // The divider sits outside the row, so it spans the full width under both modes.
        HorizontalDivider(color = colors.stroke1)
    }
}

/*
 * Renders one compact toggle for the chart toolbar: a clickable icon button that reports its
 * selected state to accessibility services. Inside sits a rounded square, highlighted only while
 * active, that holds a two-colour pill.
 */
// Draws a round icon button whose background reflects the active state and whose
// inner bar shows the sell and buy colours.
@Composable
private fun TradePanelButton(
    description: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The selected flag goes on the IconButton itself, so the toggle state belongs to the
    // clickable node, while the description is attached to the inner Box.
    IconButton(
        onClick = onClick,
        modifier = Modifier.semantics { selected = active },
    ) {
        // Clipping comes before the background so the primaryContainer highlight follows the
        // TxRadius.s corners; when inactive the fill is transparent and only the pill shows.
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(TxRadius.s))
                    .background(if (active) colors.primaryContainer else Color.Transparent)
                    .semantics { contentDescription = description },
            contentAlignment = Alignment.Center,
        ) {
            // RoundedCornerShape(50) means 50 percent corners, so the 26 by 14 dp row becomes a
            // capsule with 7 dp end radii.
            Row(
                modifier =
                    Modifier
                        .clip(RoundedCornerShape(50))
                        .size(26.dp, 14.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the 26 dp width into two 13 dp halves, sell on the left and
                // buy on the right, each stretched to the row's 14 dp height.
                Box(Modifier.weight(1f).fillMaxHeight().background(colors.sell))
                Box(Modifier.weight(1f).fillMaxHeight().background(colors.buy))
            }
        }
    }
}

/*
 * Draws two small pieces of the pro chart toolbars: an icon button that toggles on and off, and a
 * tappable timeframe label. Both read the current theme colors and switch between an accent color
 * and the secondary text color based on one boolean. Both also report that boolean through the
 * selected semantics, so accessibility services announce which item is active. The timeframe
 * option uses the shared toolbar height so its row lines up with the other bars.
 */
/**
 * When active, the icon gets a primaryContainer background and an onPrimaryContainer tint. When
 * inactive, the background is transparent and the tint is textSecondary.
 */
@Composable
private fun BarIcon(
    icon: ImageVector,
    description: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    IconButton(onClick = onClick, modifier = Modifier.semantics { selected = active }) {
        // The clip comes before the background so the highlight follows the rounded corners.
        // Swapping the two would paint a square fill.
        Box(
            modifier =
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(TxRadius.s))
                    .background(if (active) colors.primaryContainer else Color.Transparent),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = description,
                tint = if (active) colors.onPrimaryContainer else colors.textSecondary,
            )
        }
    }
}

@Composable
private fun TimeframeOption(
    timeframe: Timeframe,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = TxTheme.colors
    // The same label text is shown on screen and passed as the argument to the formatted
    // accessibility description.
    val label = ChartTimeframes.label(timeframe)
    val description =
        stringResource(id = R.string.trade_pro_chart_timeframe_option, label)
    Box(
        modifier =
            Modifier
                .height(ProChartBarHeight)
                .widthIn(min = 44.dp)
                .clickable(role = Role.Button, onClick = onClick)
                .semantics {
                    contentDescription = description
                    // The this. prefix is needed because the selected parameter shadows the
                    // semantics property. Without it, the line would try to assign to the
                    // parameter.
                    this.selected = selected
                },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(horizontal = TxSpace.s2),
            color = if (selected) colors.primary else colors.textSecondary,
            style = TxType.titleS,
        )
    }
}

/*
 * Draws a translucent, rounded header for the pro chart. Its left column is one clickable target
 * for switching the symbol, and an optional info button beside it handles its own taps. The
 * timeframe text comes from ChartTimeframes.label and the account tag from AccountTag, and both
 * sit in the top row.
 */
/**
 * Header row with the symbol, timeframe, optional account tag and description; tapping it switches
 * the symbol. An info button is shown when [onInfo] is given.
 */
@Composable
fun SymbolHeader(
    symbol: String,
    description: String?,
    timeframe: Timeframe,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    accountType: AccountType? = null,
    onInfo: (() -> Unit)? = null,
) {
    val c = TxTheme.colors
    // The symbol is passed as the format argument, so accessibility services announce a click
    // action that names the current symbol.
    val label = stringResource(R.string.trade_pro_chart_switch_symbol, symbol)
    // Clipping comes before the background, so the 70%-alpha fill follows the rounded corners;
    // reversing the order would paint square corners.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.s))
            .background(c.bg.copy(alpha = 0.7f)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this column is clickable, so taps on the info button never count as a symbol
        // switch. Padding is applied after clickable, so the padded area is still part of the
        // touch target.
        Column(
            modifier = Modifier
                .clickable(onClickLabel = label, role = Role.Button, onClick = onClick)
                .padding(start = TxSpace.s2, top = TxSpace.s1, end = TxSpace.s1, bottom = TxSpace.s1),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = symbol,
                    style = TxType.titleS,
                    color = c.primary,
                    maxLines = 1,
                )
                // The arrow has a null contentDescription because the column's click label already
                // describes the action.
                Icon(
                    imageVector = Icons.Rounded.ArrowDropDown,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = c.primary,
                )
                Text(
                    text = ChartTimeframes.label(timeframe),
                    style = TxType.titleS,
                    color = c.textSecondary,
                    maxLines = 1,
                )
                // When accountType is null, its default, no tag is composed and the row ends at
                // the timeframe.
                accountType?.let {
                    AccountTag(it, Modifier.padding(start = TxSpace.s2))
                }
            }
            // A null description leaves out the second line entirely. A long one is capped at 200
            // dp and ellipsized on one line, which keeps the header width bounded.
            description?.let {
                Text(
                    text = it,
                    modifier = Modifier.widthIn(max = 200.dp),
                    style = TxType.bodyS,
                    color = c.textSecondary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Without onInfo, the row holds only the clickable column, so the header shrinks to the
        // symbol block.
        if (onInfo != null) {
            IconButton(onClick = onInfo) {
                Icon(
                    imageVector = Icons.Outlined.Info,
                    contentDescription = stringResource(R.string.trade_pro_instrument_info),
                    modifier = Modifier.size(TxSize.iconInline),
                    tint = c.textSecondary,
                )
            }
        }
    }
}

/*
 * Renders two small chart chrome pieces: a pill label marking an account as demo or real, and a
 * tappable full-width strip saying the instrument's market is closed. The strip reads the current
 * time from rememberNow. When a next-open time is given and still ahead, it formats the remaining
 * milliseconds with durationText into an "opens in" message. Otherwise it shows a plain closed
 * message. Both draw colors, spacing, radius and type from the design-system tokens.
 */
/**
 * Pill label whose text, text color and background all switch together on one demo flag, using
 * warning tones for demo and success tones for real.
 */
@Composable
private fun AccountTag(
    type: AccountType,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Any account type other than DEMO is shown as real.
    val demo = type == AccountType.DEMO
    Text(
        text = stringResource(if (demo) R.string.trade_account_demo else R.string.trade_account_real),
        style = TxType.labelS,
        color = if (demo) colors.warning else colors.success,
        maxLines = 1,
        modifier = modifier
            .clip(RoundedCornerShape(TxRadius.pill))
            .background(if (demo) colors.warningContainer else colors.successContainer)
            .padding(horizontal = TxSpace.s2, vertical = 1.dp),
    )
}

// ── Market-closed banner ────────────────────────────────────────────────────

/**
 * A full-width inline line shown while the instrument's market is closed, with a countdown to
 * the next open when that time is known and still ahead.
 *
 * Tapping it calls [onClick].
 */
@Composable
fun MarketClosedLine(
    nextOpenAtMs: Long?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Current time used for the countdown to the next open.
    val now = rememberNow()
    // The strict comparison means null, past or exactly-now values all fall back to the plain
    // closed text. For example, nextOpenAtMs = now + 90000 passes 90000 ms to durationText.
    val countdown = if (nextOpenAtMs != null && nextOpenAtMs > now) {
        stringResource(
            R.string.trade_pro_chart_closed_opens_in,
            durationText(nextOpenAtMs - now),
        )
    } else {
        stringResource(R.string.trade_pro_chart_closed)
    }

    // Because clickable comes before padding, the whole tinted row, including its horizontal
    // padding and its minimum 36dp height, is the touch target.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.warningContainer)
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = 36.dp)
            .padding(horizontal = TxSpace.gutter, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
    ) {
        // Both icons have no content description, so the text alone describes the row to
        // accessibility services.
        Icon(
            imageVector = Icons.Rounded.HourglassTop,
            contentDescription = null,
            tint = colors.warning,
            modifier = Modifier.size(TxSize.iconInline),
        )
        // weight(1f) gives the text all leftover width, so a long message is cut with an ellipsis
        // instead of pushing the trailing arrow out of view.
        Text(
            text = countdown,
            style = TxType.labelM,
            color = colors.textPrimary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.KeyboardArrowRight,
            contentDescription = null,
            tint = colors.textSecondary,
            modifier = Modifier.size(TxSize.iconInline),
        )
    }
}

/*
 * Draws a one-click trading bar from an optional quote. With no quote it shows only a centered
 * waiting message; once a quote exists it lays out a sell button at the bid, a lot stepper and a
 * buy button at the ask. Every button and stepper callback is handed straight through to the child
 * composables, so the caller owns all trade and lot state.
 */
/** One-click trading panel: SELL [bid] · lot stepper · BUY [ask].
 *  Shows a "waiting for price" message while there is no quote. */
@Composable
fun OneClickPanel(
    quote: QuoteDto?,
    lots: LotCardState,
    oneTapOn: Boolean,
    enabled: Boolean,
    onSell: () -> Unit,
    onBuy: () -> Unit,
    onStepLots: (Int) -> Unit,
    onEditLots: () -> Unit,
    modifier: Modifier = Modifier,
    height: Dp = ProChartBarHeight + 4.dp,
) {
    val colors = TxTheme.colors
    // The placeholder uses the same height and surface1 background as the trading row, so the bar
    // keeps its size when the first quote arrives.
    if (quote == null) {
        Box(
            modifier = modifier
                .height(height)
                .background(colors.surface1),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.trade_waiting_for_price),
                color = colors.textTertiary,
                style = TxType.bodyM,
            )
        }
        // Returning here means no trade callback can fire without a price.
        return
    }
    Row(
        modifier = modifier
            .height(height)
            .background(colors.surface1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sell prices come from the bid, and both buttons format with the quote's digits and dim
        // by marketOpen and enabled.
        PanelPriceButton(
            side = TradeSide.SELL,
            price = quote.bid,
            digits = quote.digits,
            onClick = onSell,
            marketOpen = quote.marketOpen,
            enabled = enabled,
            modifier = Modifier
                .weight(1f)
                .height(height),
        )
        // The stepper fills the row's height and is registered as the "practice_lot_card"
        // coach-mark target.
        LotStepper(
            lots = lots,
            oneTapOn = oneTapOn,
            onStep = onStepLots,
            onEdit = onEditLots,
            modifier = Modifier
                .width(LOT_WIDTH)
                .fillMaxHeight()
                .coachMarkTarget("practice_lot_card"),
        )
        // Buy is quoted at the ask, mirroring the sell side.
        PanelPriceButton(
            side = TradeSide.BUY,
            price = quote.ask,
            digits = quote.digits,
            onClick = onBuy,
            marketOpen = quote.marketOpen,
            enabled = enabled,
            modifier = Modifier
                .weight(1f)
                .height(height),
        )
    }
}

/*
 * Renders one clickable Sell or Buy price tile for the pro chart panel. A container and content
 * colour pair is chosen from the state flags, and the localized side label and formatted price
 * feed both the visible text and a single spoken description. The caller owns the click handler
 * and the state, and nothing is kept between compositions.
 */
// Price button used on the trade panel. It draws a tinted box with a caption
// and the price, and its colours depend on the side, whether the market is
// open and whether the button is enabled.

@Suppress("LongMethod")
@Composable
private fun PanelPriceButton(
    side: TradeSide,
    price: Double,
    digits: Int,
    onClick: () -> Unit,
    marketOpen: Boolean,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    val directionColors = TxTheme.direction
    // A disabled button is neutral; a closed market uses the tertiary text
    // colour; otherwise the buy/sell direction fill applies. Every state pairs
    // with the Sell/Buy word and the price figures.
    val (container, content) =
        when {
            // Order matters: enabled is checked before marketOpen, so a disabled button in a
            // closed market gets textDisabled rather than textTertiary.
            !enabled -> colors.surface2 to colors.textDisabled
            !marketOpen -> colors.surface2 to colors.textTertiary
            // Any side that is not BUY falls through to the sell fill, and both direction fills
            // share onFill for their text.
            side == TradeSide.BUY -> directionColors.buyFill to directionColors.onFill
            else -> directionColors.sellFill to directionColors.onFill
        }
    val label =
        stringResource(
            if (side == TradeSide.SELL) R.string.trade_pro_chart_panel_sell
            else R.string.trade_pro_chart_panel_buy,
        )
    // priceString is used only in the accessibility description, while the visible figure is drawn
    // by PriceText from the raw price and digits.
    val priceString = PriceFormat.format(price, digits)
    val description =
        if (side == TradeSide.SELL) {
            stringResource(R.string.trade_pro_chart_panel_sell_at, priceString)
        } else {
            stringResource(R.string.trade_pro_chart_panel_buy_at, priceString)
        }
    // With enabled false the tile is still drawn but ignores clicks; mergeDescendants makes the
    // caption and price one accessibility node announced with the "sell at" or "buy at"
    // description.
    Box(
        modifier =
            modifier
                .background(container)
                .clickable(
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick,
                )
                .semantics(mergeDescendants = true) { contentDescription = description },
        contentAlignment = Alignment.TopStart,
    ) {
        // The caption is limited to one line and pinned to the top-left corner, inset by
        // TxSpace.s2.
        Text(
            text = label,
            style = TxType.labelS,
            color = content,
            maxLines = 1,
            modifier = Modifier.align(Alignment.TopStart).padding(start = TxSpace.s2, top = 2.dp),
        )
        // Both children sit in the same Box, with the price aligned to the bottom centre and the
        // caption aligned to the top.
        PriceText(
            price = price,
            digits = digits,
            style = TxType.numL,
            color = content,
            modifier = Modifier.align(Alignment.BottomCenter).padding(start = TxSpace.s2, end = TxSpace.s2, bottom = 2.dp),
        )
    }
}

/*
 * Draws the pro chart's lot-size stepper: decrease and increase repeat buttons on either side of a
 * tappable centre that shows the lot count. The buttons report -1 or +1 through onStep, and
 * tapping the centre calls onEdit. Nothing here changes LotCardState, so the caller owns the lot
 * value and must pass in a new state after each step or edit. Whether each control is enabled
 * depends on lots.editable together with the card's canDecrease and canIncrease flags.
 */
/**
 * Lot stepper row: decrease and increase repeat buttons around a tappable lot label,
 * with an optional one-tap marker above the lot count.
 */
@Composable
private fun LotStepper(
    lots: LotCardState,
    oneTapOn: Boolean,
    onStep: (Int) -> Unit,
    onEdit: () -> Unit,
    modifier: Modifier,
) {
    val colors = TxTheme.colors
    // The centre's spoken label is the edit string formatted with lots.text, plus the one-tap mark
    // after ". " only when oneTapOn is true.
    val editLabel =
        stringResource(R.string.trade_pro_chart_lot_edit, lots.text) +
            if (oneTapOn) ". " + stringResource(R.string.trade_pro_chart_one_tap_mark) else ""
    Row(
        modifier = modifier.background(colors.surface2),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button needs both editable and canDecrease, so a card that is not editable disables
        // decreasing even when canDecrease is true; each tick sends -1.
        RepeatButton(
            icon = Icons.Rounded.KeyboardArrowDown,
            description = stringResource(R.string.trade_lot_decrease),
            enabled = lots.editable && lots.canDecrease,
            onStep = { onStep(-1) },
            modifier = Modifier.width(STEP_WIDTH).fillMaxHeight(),
        )
        // weight(1f) gives the centre all the width left after the two 44dp buttons. The clickable
        // is off when the card is not editable. mergeDescendants with an explicit
        // contentDescription makes screen readers announce editLabel for the whole centre.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .clickable(
                    enabled = lots.editable,
                    role = Role.Button,
                    onClick = onEdit,
                )
                .semantics(mergeDescendants = true) { contentDescription = editLabel },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // One-tap marker: a single small warning line above the lot count.
            if (oneTapOn) Row(verticalAlignment = Alignment.CenterVertically) {
                // The bolt has no description of its own because the merged editLabel already
                // carries the one-tap mark.
                Icon(Icons.Rounded.Bolt, contentDescription = null, Modifier.size(12.dp), tint = colors.warning)
                Text(
                    stringResource(R.string.trade_pro_chart_one_tap_short),
                    style = TxType.labelS,
                    color = colors.warning,
                    maxLines = 1,
                )
            }
            // Warning-coloured numerals flag a lot above the default.
            Text(
                lots.text,
                style = TxType.numM,
                color = if (lots.aboveDefault) colors.warning else colors.textPrimary,
                maxLines = 1,
            )
        }
        // This mirrors the decrease button, gated by editable and canIncrease, and sends +1 on
        // each tick.
        RepeatButton(
            icon = Icons.Rounded.KeyboardArrowUp,
            description = stringResource(R.string.trade_lot_increase),
            enabled = lots.editable && lots.canIncrease,
            onStep = { onStep(1) },
            modifier = Modifier.width(STEP_WIDTH).fillMaxHeight(),
        )
    }
}

/*
 * Sets the pro chart bar height and builds two monochrome 24x24 vector icons, a crosshair and a
 * trade panel switch, from hand-written path commands. Each icon is a lazy property, so its
 * ImageVector is built on first access and the same instance is returned afterwards.
 */
/** Shared toolbar height; the one-click panel's default height adds 4dp to it. */
val ProChartBarHeight = 48.dp
/**
 * Fixed lot stepper width; the two price buttons split whatever width remains equally through
 * weight(1f).
 */
private val LOT_WIDTH = 132.dp
/** Width of each step button on the lot stepper. */
private val STEP_WIDTH = 36.dp

// Glifo de crosshair construido a mano: cuatro trazos redondeados en cruz
// con un punto central lleno.
val CrosshairIcon: ImageVector by lazy {
    // The 24f viewport matches the 24.dp size, so one path unit is one dp.
    ImageVector.Builder("TxCrosshair", 24.dp, 24.dp, 24f, 24f).apply {
        // Líneas horizontal/vertical del crosshair, con gap al centro.
        addPath(
            pathData = PathBuilder().apply {
                // Each arm spans 6 units, from 3 to 9 or from 15 to 21, so the gap runs from 9 to
                // 15; the round caps of the 2-unit stroke add 1 unit per end, which leaves a
                // visible gap from 10 to 14.
                moveTo(12f, 3f); lineTo(12f, 9f)
                moveTo(12f, 15f); lineTo(12f, 21f)
                moveTo(3f, 12f); lineTo(9f, 12f)
                moveTo(15f, 12f); lineTo(21f, 12f)
            }.nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
        )
        // Punto central lleno.
        addPath(
            pathData = PathBuilder().apply {
                // A single arc cannot close a circle because its start and end would coincide, so
                // the dot is two radius-1.2 arcs between x = 10.8 and x = 13.2 (12 ± 1.2).
                moveTo(13.2f, 12f)
                arcTo(1.2f, 1.2f, 0f, isMoreThanHalf = true, isPositiveArc = true, 10.8f, 12f)
                arcTo(1.2f, 1.2f, 0f, isMoreThanHalf = true, isPositiveArc = true, 13.2f, 12f)
                close()
            }.nodes,
            fill = SolidColor(Color.Black),
        )
    }.build()
}

// Glifo monócromo del interruptor del panel de operaciones: contorno con
// extremos redondeados, divisor central y mitad izquierda rellena suave.
val TradePanelIcon: ImageVector by lazy {
    ImageVector.Builder("TxTradePanel", 24.dp, 24.dp, 24f, 24f).apply {
        // Mitad izquierda SUAVEMENTE rellena: comparte el recorrido del contorno
        // (semicírculo izq. + línea central) para que case su forma exacta.
        addPath(
            pathData = PathBuilder().apply {
                moveTo(12f, 7f); lineTo(7f, 7f)
                // The chord from (7,7) to (7,17) is 10 units long, exactly the diameter, so this
                // is the left semicircle, reaching x = 2.
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = false, 7f, 17f)
                lineTo(12f, 17f)
                close()
            }.nodes,
            fill = SolidColor(Color.Black),
            fillAlpha = 0.4f,
        )
        // Contorno de panel con extremos redondeados y UN solo divisor vertical
        // centrado que cruza de borde a borde.
        addPath(
            pathData = PathBuilder().apply {
                moveTo(7f, 7f); lineTo(17f, 7f)
                // The right cap reaches x = 22; with half the 2-unit stroke outside the path, the
                // outline spans x = 1 to 23 and stays inside the viewport.
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 17f, 17f)
                lineTo(7f, 17f)
                arcTo(5f, 5f, 0f, isMoreThanHalf = false, isPositiveArc = true, 7f, 7f)
                close()
                // The divider is a separate open subpath after close(), so its round caps meet the
                // outline edges.
                moveTo(12f, 7f); lineTo(12f, 17f)
            }.nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 2f,
            strokeLineCap = StrokeCap.Round,
        )
    }.build()
}


