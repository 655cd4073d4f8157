/*
 * Renders the body of an open-position sheet from a PositionSheetUiState plus the position being
 * shown, and passes every user action back out through the callbacks without changing state
 * itself. A header row, the profit line and the info pairs always appear. The protection editor,
 * the trailing-stop stepper, the save button and the close-by section appear only after
 * state.rules is loaded. Until then the sheet shows the load error with a retry action, or a
 * spinner.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ProtectionLevelField
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.SwitchRow
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.tradeErrorText

/**
 * Stateless: each stop-loss, take-profit and trailing control has three callbacks, for the enable
 * toggle, typed text and a step amount. The caller must feed the results back into state for the
 * UI to change.
 */
@Composable
private fun PositionContent(
    state: PositionSheetUiState,
    position: PositionDto,
    onStopLossEnabled: (Boolean) -> Unit,
    onStopLoss: (String) -> Unit,
    onStepStopLoss: (Int) -> Unit,
    onTakeProfitEnabled: (Boolean) -> Unit,
    onTakeProfit: (String) -> Unit,
    onStepTakeProfit: (Int) -> Unit,
    onTrailingEnabled: (Boolean) -> Unit,
    onTrailing: (String) -> Unit,
    onStepTrailing: (Int) -> Unit,
    onSave: () -> Unit,
    onCloseBy: (String) -> Unit,
    onRetry: () -> Unit,
) {
    val colors = TxTheme.colors
    // One digits value formats both the open and current prices, so they show the same number of
    // decimals.
    val digits = state.digits
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s3),
    ) {
        Text(position.symbol, style = TxType.titleL, color = colors.textPrimary)
        SideTag(position.side)
        Text(TradeFormat.volume(position.volume), style = TxType.numM, color = colors.textSecondary)
        // The weight makes the position number take whatever row width is left after the symbol,
        // side tag and volume.
        Text(
            stringResource(R.string.trade_number, position.number.toString()),
            modifier = Modifier.weight(1f),
            style = TxType.monoS,
            color = colors.textTertiary,
        )
    }
    // Profit is shown with its sign in the state currency, and pnlColor picks its colour from the
    // same profit value.
    Text(TradeFormat.signedMoney(position.profit, state.currency), style = TxType.numL, color = pnlColor(position.profit))
    InfoPair(
        stringResource(R.string.trade_open_price),
        TradeFormat.price(position.openPrice, digits),
        stringResource(R.string.trade_current_price),
        TradeFormat.price(position.currentPrice, digits),
    )
    InfoPair(
        stringResource(R.string.trade_swap),
        TradeFormat.signedMoney(position.swap, state.currency),
        stringResource(R.string.trade_commission),
        TradeFormat.signedMoney(position.commission, state.currency),
    )
    // The opened-at row has only one label and value, so the second slot gets nulls.
    InfoPair(stringResource(R.string.trade_opened_at), TradeFormat.dateTime(position.openedAt), null, null)

    val rules = state.rules
    if (rules == null) {
        // rules not loaded yet: show the load error if any, otherwise a spinner
        state.loadError?.let { ErrorBlock(tradeErrorText(it), onRetry) } ?: LoadingBlock()
        // ErrorBlock returns Unit, so the elvis branch runs only when loadError is null. The
        // return then skips all editable controls and the save button, since the protection fields
        // need rules.
        return
    }

    SectionTitle(stringResource(R.string.trade_section_protection))
    // state.stops is nullable. When it is null, both check and bounds reach the field as null,
    // while level, reference and rules still come from state. Stop loss and take profit share the
    // same reference and rules.
    ProtectionLevelField(
        label = stringResource(R.string.trade_stop_loss),
        level = state.stopLoss,
        check = state.stops?.stopLoss,
        bounds = state.stops?.stopLossBounds,
        reference = state.reference,
        rules = rules,
        onEnabled = onStopLossEnabled,
        onText = onStopLoss,
        onStep = onStepStopLoss,
    )
    ProtectionLevelField(
        label = stringResource(R.string.trade_take_profit),
        level = state.takeProfit,
        check = state.stops?.takeProfit,
        bounds = state.stops?.takeProfitBounds,
        reference = state.reference,
        rules = rules,
        onEnabled = onTakeProfitEnabled,
        onText = onTakeProfit,
        onStep = onStepTakeProfit,
    )
    SwitchRow(stringResource(R.string.trade_trailing_stop), state.trailing.enabled, onTrailingEnabled)
    // Visibility depends only on trailing.enabled. Nothing here clears trailing.text when the
    // field is hidden.
    AnimatedVisibility(visible = state.trailing.enabled) {
        // The error, which quotes minTrailingPoints, shows only when trailingValid is false. The
        // hint text is always shown.
        StepperField(
            label = stringResource(R.string.trade_trailing_points),
            value = state.trailing.text,
            onValue = onTrailing,
            onStep = onStepTrailing,
            modifier = Modifier.padding(bottom = TxSpace.s3),
            error = if (state.trailingValid) null else stringResource(R.string.trade_trailing_min, state.minTrailingPoints),
            helper = stringResource(R.string.trade_trailing_hint),
        )
    }

    // state.canSave alone decides whether the button can be pressed. state.saving switches it to
    // its loading look while a save is in progress.
    TxButton(
        stringResource(R.string.trade_save_changes),
        onClick = onSave,
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s3),
        variant = TxButtonVariant.TONAL,
        enabled = state.canSave,
        loading = state.saving,
    )
    // The close-by section is added only when the state lists at least one opposite position.
    if (state.opposite.isNotEmpty()) CloseBySection(state, onCloseBy)
}
