/*
 * Draws a one-click trading bar from an optional quote. With no quote it shows only a centered
 * waiting message; once a quote exists it lays out a sell button at the bid, a lot stepper and a
 * buy button at the ask. Every button and stepper callback is handed straight through to the child
 * composables, so the caller owns all trade and lot state.
 */
package com.brinolix.client.feature.trade.prochart

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.component.TradeSide
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.instrument.LotCardState

/**
 * Base bar height; the panel's default height adds 4dp to it, giving 74dp.
 */
private val ProChartBarHeight = 70.dp

/**
 * Fixed stepper width; the two price buttons split whatever width remains equally through
 * weight(1f).
 */
private val LOT_WIDTH = 76.dp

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
