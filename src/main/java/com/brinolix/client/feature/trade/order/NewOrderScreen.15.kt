/*
 * Draws one side (buy or sell) of a new-order ticket and picks the message explaining why an order
 * cannot be sent, both read from a NewOrderUiState. SideButton derives its enabled flag, colour
 * and label from that state and reports taps through onSubmit with its own side. blockerText maps
 * the state's blocker to a string or to null.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.feature.trade.R

@Composable
private fun SideButton(
    side: OrderSide,
    state: NewOrderUiState,
    onSubmit: (OrderSide) -> Unit,
    modifier: Modifier
) {
    // One flag drives both the colour and the clickable modifier, so a button drawn in
    // textDisabled also ignores taps.
    val enabled = state.canSend(side)
    // The disabled check comes first, so a disabled BUY button gets textDisabled rather than
    // buyText.
    val color = when {
        !enabled -> TxTheme.colors.textDisabled
        side == OrderSide.BUY -> TxTheme.colors.buyText
        else -> TxTheme.colors.sellText
    }
    Column(
        modifier = modifier
            .fillMaxHeight()
            .clickable(enabled = enabled, role = Role.Button) { onSubmit(side) },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(
                when {
                    // Submitting is checked before side, so only the button whose side equals
                    // state.submitting shows the sending label while the other keeps its buy or
                    // sell label.
                    state.submitting == side -> R.string.trade_no_sending
                    side == OrderSide.BUY -> R.string.trade_no_buy
                    else -> R.string.trade_no_sell
                }
            ),
            color = color,
            style = TxType.titleM,
            fontWeight = FontWeight.Bold
        )
        // Uses the same colour as the title, so both lines dim together.
        Text(text = stringResource(R.string.trade_no_by_market), color = color, style = TxType.labelS)
    }
}

/** Message explaining why an order cannot be sent, or null when no message is shown. */
@Composable
private fun blockerText(state: NewOrderUiState): String? =
    when (state.blocker) {
        // This when is used as a value, so it must cover every blocker; a new NewOrderBlocker
        // value will not compile until it gets a branch here.
        null -> null
        NewOrderBlocker.LOADING -> null
        NewOrderBlocker.CLOSE_ONLY -> stringResource(R.string.trade_error_close_only)
        NewOrderBlocker.NO_QUOTE -> stringResource(R.string.trade_level_no_reference)
        NewOrderBlocker.MARKET_CLOSED -> stringResource(R.string.trade_ticket_closed_hint)
        NewOrderBlocker.INVALID_INPUT -> stringResource(R.string.trade_ticket_fix_inputs)
        NewOrderBlocker.PREVIEW_REJECTED -> null
        NewOrderBlocker.ACCOUNT_BLOCKED -> null
    }
