/*
 * Builds the chart-tap bottom sheet. The host passes in the symbol, the formatted price and the
 * order types to offer, and gets back a callback for each row tapped. Each choice becomes a
 * coloured PlusRow labelled through label(), and a fixed alert row ends the list. Dismissal goes
 * through TxBottomSheet to onDismiss.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.NewOrderType

/**
 * Chart-tap quick menu shown in a [TxBottomSheet].
 * One "Order <side> <price>" row per entry of [choices], followed by an
 * always-present "Alert <price>" row. Pure presentation: the host decides how each
 * row navigates.
 */
@Composable
fun ChartPlusSheet(
    symbol: String,
    priceText: String,
    choices: List<NewOrderType>,
    onOrder: (NewOrderType) -> Unit,
    onAlert: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = TxTheme.colors
    // The sheet title is formatted from both the symbol and priceText.
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_chart_plus_title, symbol, priceText),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            for (choice in choices) {
                // Only BUY gets the buy colour; every other side falls to the sell colour, so
                // SELL_STOP renders in colors.sell.
                val color = if (choice.side == OrderSide.BUY) colors.buy else colors.sell
                // The order type's own label is resolved first and fed in as the first format
                // argument, with the price second. Kotlin's for loop binds a fresh choice per
                // iteration, so each row's lambda reports its own type.
                PlusRow(
                    text = stringResource(
                        R.string.trade_chart_plus_order,
                        stringResource(choice.label()),
                        priceText,
                    ),
                    color = color,
                    onClick = { onOrder(choice) },
                )
            }
            // This row sits outside the loop, so the sheet still offers the alert row when choices
            // is empty.
            PlusRow(
                text = stringResource(R.string.trade_chart_plus_alert, priceText),
                color = colors.textPrimary,
                onClick = onAlert,
            )
        }
    }
}

@Composable
private fun PlusRow(text: String, color: Color, onClick: () -> Unit) {
    // clickable comes before padding, so the tap target spans the full width including the
    // vertical padding.
    Text(
        text = text,
        color = color,
        style = TxType.bodyL,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = TxSpace.s4),
    )
}

/**
 * The when is used as an expression with no else branch, so adding a NewOrderType constant fails
 * compilation until it is mapped here.
 */
private fun NewOrderType.label(): Int = when (this) {
    NewOrderType.BUY_LIMIT -> R.string.trade_order_buy_limit
    NewOrderType.SELL_LIMIT -> R.string.trade_order_sell_limit
    NewOrderType.BUY_STOP -> R.string.trade_order_buy_stop
    NewOrderType.SELL_STOP -> R.string.trade_order_sell_stop
    NewOrderType.MARKET -> R.string.trade_order_buy_limit
}
