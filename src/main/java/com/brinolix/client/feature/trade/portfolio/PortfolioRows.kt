/*
 * Renders the portfolio list rows for open positions and pending orders, which share one layout: a
 * logo, a weighted middle column with a title row, a price line and level chips, a right-hand
 * value, and an inset divider. Both row functions are stateless. They draw only from the DTO and
 * caller-supplied values, and report taps through onClick. The same digits value is passed to
 * every price they format, including the private LevelChips helper, so all prices in a row show
 * one precision.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.brinolix.client.core.designsystem.component.InstrumentLogo
import com.brinolix.client.core.designsystem.component.StatusChip
import com.brinolix.client.core.designsystem.component.StatusTone
import com.brinolix.client.core.designsystem.theme.TxSize
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import com.brinolix.client.feature.trade.ui.pnlColor

/**
 * An open position line: symbol + side tag + volume in the title row, the open→current price
 * line under it, optional S/L-T/P chips, and the signed profit on the right in `numM`,
 * followed by a divider inset by the gutter.
 */
@Composable
fun PositionRow(
    position: PositionDto,
    digits: Int,
    logoUrl: String?,
    currency: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Theme colors are read once and reused for every text and the divider in the row.
    val colors = TxTheme.colors
    // The caller's modifier comes before clickable in the chain, so any padding it adds falls
    // outside the tap area. The divider is inside the clickable Column and so is part of the tap
    // target.
    Column(modifier = modifier.clickable(onClick = onClick)) {
        // heightIn sets only a minimum of TxSize.quoteRow. A row without chips still reaches that
        // height, and a row with chips grows past it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.quoteRow)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InstrumentLogo(symbol = position.symbol, logoUrl = logoUrl)
            // weight(1f) gives this column the width left after the logo and the right-hand profit
            // text are measured, so a long symbol or price line is squeezed before the profit is.
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = position.symbol, style = TxType.titleS, color = colors.textPrimary)
                    // SideTag gets no label here, unlike in PendingOrderRow, which passes an
                    // order-type label.
                    SideTag(side = position.side)
                    Text(
                        text = TradeFormat.volume(position.volume),
                        style = TxType.numS,
                        color = colors.textSecondary,
                    )
                }
                // The arrow string takes two arguments in order: the open price first, then the
                // current price, both formatted with the same digits.
                Text(
                    text = stringResource(
                        R.string.trade_price_arrow,
                        TradeFormat.price(position.openPrice, digits),
                        TradeFormat.price(position.currentPrice, digits),
                    ),
                    style = TxType.numS,
                    color = colors.textTertiary,
                    modifier = Modifier.padding(top = TxSpace.s1),
                )
                // When both levels are null, LevelChips emits nothing, so no extra top padding is
                // added under the price line.
                LevelChips(stopLoss = position.stopLoss, takeProfit = position.takeProfit, digits = digits)
            }
            // The text and its color both come from position.profit, so the colour from pnlColor
            // always matches the value shown.
            Text(
                text = TradeFormat.signedMoney(position.profit, currency),
                style = TxType.numM,
                color = pnlColor(position.profit),
                textAlign = TextAlign.End,
            )
        }
        // The divider starts at the gutter inset and so lines up with the row content rather than
        // the screen edge.
        HorizontalDivider(
            color = colors.stroke1,
            modifier = Modifier.padding(start = TxSpace.gutter),
        )
    }
}

/**
 * A pending order line: symbol + a side tag labelled with the order type + volume, the current
 * market price line, optional S/L-T/P chips, and the order price on the right.
 */
@Composable
fun PendingOrderRow(
    order: OrderDto,
    digits: Int,
    logoUrl: String?,
    marketPrice: Double?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    Column(modifier = modifier.clickable(onClick = onClick)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TxSize.quoteRow)
                .padding(horizontal = TxSpace.gutter, vertical = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            InstrumentLogo(symbol = order.symbol, logoUrl = logoUrl)
            Column(modifier = Modifier.weight(1f).padding(horizontal = TxSpace.s4)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(text = order.symbol, style = TxType.titleS, color = colors.textPrimary)
                    // orderTypeLabel builds the tag text from both side and order type, replacing
                    // the tag's default label.
                    SideTag(side = order.side, label = orderTypeLabel(order.side, order.type))
                    Text(
                        text = TradeFormat.volume(order.volume),
                        style = TxType.numS,
                        color = colors.textSecondary,
                    )
                }
                // Without a market price the line shows an em dash instead of a number.
                val markText = marketPrice?.let { TradeFormat.price(it, digits) } ?: "\u2014"
                // markText is either a price formatted with the row's digits or the dash fallback,
                // and it fills the single argument of the market-price string.
                Text(
                    text = stringResource(R.string.trade_order_market_price, markText),
                    style = TxType.numS,
                    color = colors.textTertiary,
                    modifier = Modifier.padding(top = TxSpace.s1),
                )
                LevelChips(stopLoss = order.stopLoss, takeProfit = order.takeProfit, digits = digits)
            }
            // End alignment right-aligns the small "at" label and the order price with each other.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = stringResource(R.string.trade_order_at),
                    style = TxType.labelS,
                    color = colors.textTertiary,
                )
                // The order price uses the same digits as the market price line above, so the two
                // values can be compared digit for digit.
                Text(text = TradeFormat.price(order.price, digits), style = TxType.numM, color = colors.textPrimary)
            }
        }
        HorizontalDivider(
            color = colors.stroke1,
            modifier = Modifier.padding(start = TxSpace.gutter),
        )
    }
}

/**
 * Optional `S/L` / `T/P` chips beneath the price line; a null level is not rendered, and
 * nothing is rendered when both are null.
 */
@Composable
private fun LevelChips(
    stopLoss: String?,
    takeProfit: String?,
    digits: Int,
) {
    // Returning early avoids an empty Row whose top padding would still add height.
    if (stopLoss == null && takeProfit == null) return
    // Top alignment keeps chips of different heights aligned at their top edges.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s2),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(top = TxSpace.s2),
    ) {
        // Each chip is independent, so if only takeProfit is set, the T/P chip takes the first
        // slot.
        if (stopLoss != null) {
            StatusChip(
                text = stringResource(R.string.trade_chip_sl, TradeFormat.price(stopLoss, digits)),
                tone = StatusTone.NEUTRAL,
            )
        }
        // Both levels are formatted with the caller's digits, the same precision as the row's
        // other prices.
        if (takeProfit != null) {
            StatusChip(
                text = stringResource(R.string.trade_chip_tp, TradeFormat.price(takeProfit, digits)),
                tone = StatusTone.NEUTRAL,
            )
        }
    }
}
