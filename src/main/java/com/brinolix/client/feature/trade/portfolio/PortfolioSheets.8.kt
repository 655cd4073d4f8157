/*
 * Renders the edit screen for a pending order from a PendingOrderUiState, with every user input
 * sent back to the PendingOrderViewModel. A read-only summary of the order comes first: symbol,
 * side tag, volume and number, then trigger price, live market price, creation time and expiry.
 * The editing section appears only once trading rules have loaded; until then a loading block, or
 * an error block with retry, takes its place. The editing section holds the price stepper, the
 * stop-loss and take-profit fields, any save error, and the save and cancel buttons.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.order.ProtectionLevelField
import com.brinolix.client.feature.trade.order.boundsText
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.levelCheckText
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import com.brinolix.client.feature.trade.ui.tradeErrorText

@Composable
private fun PendingOrderContent(
    state: PendingOrderUiState,
    order: OrderDto,
    viewModel: PendingOrderViewModel,
    onRetry: () -> Unit,
) {
    // Colours come from the design-system theme, so the whole screen follows whatever palette
    // TxTheme supplies.
    val colors = TxTheme.colors
    // A single digits value formats the trigger price, current price, stepper error and bounds, so
    // they all show the same precision.
    val digits = state.digits

    // Read-only summary.
    Row(
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(order.symbol, color = colors.textPrimary, style = TxType.titleL)
        SideTag(order.side, label = orderTypeLabel(order.side, order.type))
        Text(TradeFormat.volume(order.volume), color = colors.textSecondary, style = TxType.numM)
        // The order number takes whatever width is left in the row after the symbol, side tag and
        // volume.
        Text(
            stringResource(R.string.trade_number, order.number.toString()),
            modifier = Modifier.weight(1f),
            color = colors.textTertiary,
            style = TxType.monoS,
        )
    }
    // market stays null while no quote has arrived, and the current-price row then shows a dash.
    val market = state.quote?.let { MarketPrices.of(it) }
    InfoRow(stringResource(R.string.trade_order_trigger_price), TradeFormat.price(order.price, digits))
    // The current price shown is the one MarketPrices gives for opening on the order's own side,
    // so buy and sell orders read different sides of the quote.
    InfoRow(
        stringResource(R.string.trade_current_price),
        market?.let { TradeFormat.price(it.openPrice(order.side), digits) } ?: "—",
    )
    InfoRow(stringResource(R.string.trade_created_at), TradeFormat.dateTime(order.createdAt))
    // A null expiresAt is shown as good-till-cancelled rather than as an empty date.
    InfoRow(
        stringResource(R.string.trade_expires),
        order.expiresAt?.let { TradeFormat.dateTime(it) } ?: stringResource(R.string.trade_good_till_cancelled),
    )

    when {
        // While rules are null the screen shows loading unless loadError is set, in which case the
        // error block offers onRetry instead.
        state.rules == null -> if (state.loadError == null) LoadingBlock() else ErrorBlock(state.loadError.tradeErrorText(), onRetry)
        else -> {
            // rules is captured here as a non-null value so both protection fields receive the
            // same rule set.
            val rules = state.rules
            SectionTitle(stringResource(R.string.trade_section_modify))
            // When trading is not allowed a lock notice appears and the price stepper below is
            // disabled, but the stop-loss and take-profit fields get no enabled flag here.
            if (!state.canTrade) {
                NoticeCard(
                    stringResource(R.string.trade_order_price_locked),
                    colors.warningContainer, colors.warning, Icons.Rounded.Lock,
                    Modifier.padding(bottom = TxSpace.s4),
                )
            }

            // The price error comes from priceCheck only when a check result exists, and the
            // bounds text comes from priceBounds.
            StepperField(
                label = stringResource(R.string.trade_ticket_price_of, orderTypeLabel(order.side, order.type)),
                value = state.priceText,
                onValueChange = viewModel::setPrice,
                onStep = viewModel::stepPrice,
                error = state.priceCheck?.levelCheckText(digits),
                bounds = state.priceBounds.boundsText(digits),
                modifier = Modifier.padding(bottom = TxSpace.s3),
                enabled = state.canTrade,
            )
            // While stops is null, this field gets no error and no bounds; direction hints come
            // from state.reference.
            ProtectionLevelField(
                label = stringResource(R.string.trade_stop_loss),
                field = state.stopLoss,
                error = state.stops?.stopLoss,
                bounds = state.stops?.stopLossBounds,
                directionSamples = state.reference,
                rules = rules,
                onEnabledChange = viewModel::setStopLossEnabled,
                onValueChange = viewModel::setStopLoss,
                onStep = viewModel::stepStopLoss,
            )
            ProtectionLevelField(
                label = stringResource(R.string.trade_take_profit),
                field = state.takeProfit,
                error = state.stops?.takeProfit,
                bounds = state.stops?.takeProfitBounds,
                directionSamples = state.reference,
                rules = rules,
                onEnabledChange = viewModel::setTakeProfitEnabled,
                onValueChange = viewModel::setTakeProfit,
                onStep = viewModel::stepTakeProfit,
            )

            // This is the save or cancel error, kept separate from loadError, which only replaces
            // the editing section.
            state.error?.let {
                ErrorText(it.tradeErrorText(), Modifier.padding(top = TxSpace.s3))
            }

            // Save is enabled only when canSave is true and shows a spinner while saving.
            TxButton(
                text = stringResource(R.string.trade_save_changes),
                onClick = viewModel::save,
                enabled = state.canSave,
                loading = state.saving,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = TxSpace.s4),
            )
            // Both presses go to cancelOrder; while confirmingCancel is true the label asks for
            // confirmation and the style turns destructive.
            TxButton(
                text = stringResource(
                    if (state.confirmingCancel) R.string.trade_confirm_cancel_order
                    else R.string.trade_cancel_order,
                ),
                onClick = viewModel::cancelOrder,
                variant = if (state.confirmingCancel) TxButtonVariant.DESTRUCTIVE else TxButtonVariant.OUTLINE,
                loading = state.cancelling,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = TxSpace.s4),
            )
        }
    }
}
