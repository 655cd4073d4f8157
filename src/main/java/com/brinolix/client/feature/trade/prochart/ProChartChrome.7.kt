/*
 * Renders one clickable Sell or Buy price tile for the pro chart panel. A container and content
 * colour pair is chosen from the state flags, and the localized side label and formatted price
 * feed both the visible text and a single spoken description. The caller owns the click handler
 * and the state, and nothing is kept between compositions.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.PriceText
import com.brinolix.client.core.designsystem.component.TradeSide
import com.brinolix.client.core.designsystem.format.PriceFormat
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R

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
            value = price,
            digits = digits,
            style = TxType.numL,
            color = content,
            signed = true,
            modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = TxSpace.s2, bottom = 2.dp),
        )
    }
}
