/*
 * Builds the order-entry form of a new trade ticket from the current NewOrderUiState and sends
 * every edit back to NewOrderViewModel through method references. Data flows one way: input holds
 * what the user typed, check holds the validation of that input, and currentPreview holds the
 * result of trying the order. InstrumentRules supplies volume limits, price digits and the stops
 * level used in hints. Pending order types add a price stepper with its hint and an expiry row,
 * and remove the risk-side choice.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.ui.levelCheckText
import com.brinolix.client.feature.trade.ui.volumeErrorText

/**
 * The form keeps no state of its own and redraws from each new state; when check is null, no field
 * shows an error and the volume limits hint shows instead.
 */
@Composable
private fun OrderForm(state: NewOrderUiState, rules: InstrumentRules, viewModel: NewOrderViewModel) {
    val input = state.input
    val check = state.check
    TypeSelector(input.type, viewModel::setType)
    VolumeRow(input.volumeText, rules, viewModel::setVolume, viewModel::applyVolumeChip)
    // Either the volume error or, when there is none, the allowed volume limits.
    check?.volumeError?.let {
        Text(
            text = it.volumeErrorText(rules.volume),
            modifier = Modifier.padding(top = TxSpace.s1),
            color = TxTheme.colors.danger,
            style = TxType.bodyS,
        )
    } ?: Text(
        text = stringResource(
            R.string.trade_ticket_volume_limits,
            rules.volume.format(rules.volume.min),
            rules.volume.format(rules.volume.max),
            rules.volume.step.toPlainString(),
        ),
        modifier = Modifier.padding(top = TxSpace.s1),
        color = TxTheme.colors.textTertiary,
        style = TxType.bodyS,
    )
    SizeByRiskSection(
        state.riskSize,
        state.account?.currency ?: "",
        RiskSizeActions(
            viewModel::setRiskSizing,
            viewModel::setRiskUnit,
            viewModel::setRiskAmount,
            viewModel::stepRiskAmount,
            viewModel::setRiskPreset,
            viewModel::setRiskPips,
            viewModel::stepRiskPips,
            // Pending orders take their side from the order type.
            if (input.type.pending) null else viewModel::setRiskSide,
        ),
        Modifier.padding(top = TxSpace.s3),
    )
    BidAsk(state)
    if (input.type.pending) {
        UnderlineStepper(
            title = stringResource(R.string.trade_no_price),
            value = input.priceText,
            onValueChange = viewModel::setPrice,
            onStep = viewModel::stepPrice,
            color = if (isError(check?.priceCheck)) TxTheme.colors.danger else TxTheme.colors.stroke2,
            hint = stringResource(R.string.trade_no_price),
        )
        // A price error exists only when isError reports the price check as failing; the range
        // hint exists only when boundsText returns text for the current bounds.
        val priceError = check?.priceCheck
            ?.takeIf { isError(it) }
            ?.let { it.levelCheckText(rules.digits) }
        val rangeText = boundsText(check?.priceBounds, rules.digits)?.let {
            stringResource(R.string.trade_no_price_range, it, rules.stopsLevelPoints)
        }
        // A price error takes precedence over the allowed range hint.
        (priceError ?: rangeText)?.let { HintText(it, priceError != null) }
    }
    Row(
        modifier = Modifier.padding(top = TxSpace.s4).coachMarkTarget("practice_ticket_protection"),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
    ) {
        // The boolean picks the column, true for stop loss and false for take profit; equal
        // weights split the row in half.
        LevelColumn(true, state, rules, viewModel::setStopLoss, viewModel::stepStopLoss, Modifier.weight(1f))
        LevelColumn(false, state, rules, viewModel::setTakeProfit, viewModel::stepTakeProfit, Modifier.weight(1f))
    }
    if (input.type.pending) {
        // The expiry is flagged only when expiryValid is explicitly false, so a missing check
        // (null) counts as valid.
        ExpirationRow(input.expiry, check?.expiryValid != false, viewModel::setExpiry)
    }
    TickChart(state.ticks, Modifier.padding(top = TxSpace.s4))
    CostLine(state)
    val preview = state.currentPreview
    // Preview errors show only when the preview forbids placing the order and lists at least one
    // error; two errors appear as two lines.
    if (preview != null && !preview.canPlace && preview.errors.isNotEmpty()) {
        ErrorText(
            preview.errors.joinToString("\n") { it.message },
            Modifier.padding(top = TxSpace.s3),
        )
    }
}
