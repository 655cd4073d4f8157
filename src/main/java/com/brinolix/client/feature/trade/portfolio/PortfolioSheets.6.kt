/*
 * Renders the close section of a position sheet from a PositionSheetUiState and a PositionDto, and
 * sends every user action out through callbacks instead of changing state itself. The typed close
 * volume drives most of the section. It is parsed to decide whether the close is partial, and it
 * is passed to CloseAmount together with the position's profit and volume to estimate what this
 * close would realize. The sign of that estimate picks both the button wording and its variant,
 * while the enabled and loading flags come straight from the state.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.marketOpensText
import com.brinolix.client.feature.trade.ui.rememberNow
import com.brinolix.client.feature.trade.ui.tradeErrorText
import com.brinolix.client.feature.trade.ui.volumeErrorText

// Close bar for an open position: the close-volume stepper, the close-all
// action, the market and error notices, and the close button.
@Composable
private fun PositionCloseBar(
    state: PositionSheetUiState,
    position: PositionDto,
    onCloseVolume: (String) -> Unit,
    onStepCloseVolume: (Int) -> Unit,
    onCloseAll: () -> Unit,
    onClose: () -> Unit,
) {
    val colors = TxTheme.colors
    // Without trading rules nothing is drawn, not even the divider, because the volume error text
    // depends on rules.volume.
    val rules = state.rules ?: return

    HorizontalDivider(modifier = Modifier.padding(top = TxSpace.s5), color = colors.stroke1)
    SectionTitle(
        title = stringResource(id = R.string.trade_section_close),
        trailing = {
            TxButton(
                text = stringResource(id = R.string.trade_close_all_volume),
                onClick = onCloseAll,
                variant = TxButtonVariant.TEXT,
            )
        },
    )
    // The field always shows state.closeVolumeText, so typing or stepping only changes it after
    // the caller updates the state; the hint shows the full open volume for reference.
    StepperField(
        label = stringResource(id = R.string.trade_close_volume),
        value = state.closeVolumeText,
        onValueChange = onCloseVolume,
        onStep = onStepCloseVolume,
        error = state.closeVolumeError?.let { it.volumeErrorText(rules.volume) },
        hint = stringResource(id = R.string.trade_open_volume, TradeFormat.volume(position.volume)),
    )
    // The notice passes a possibly null next-open time from a possibly null quote, together with a
    // remembered current time.
    if (!state.marketOpen) {
        NoticeCard(
            text = marketOpensText(state.quote?.nextOpenAt, now = rememberNow()),
            colors = colors.warningContainer,
            content = colors.warning,
            icon = Icons.Rounded.HourglassTop,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
    state.error?.let { error ->
        ErrorText(text = error.tradeErrorText(), modifier = Modifier.padding(top = TxSpace.s4))
    }

    val closeVolume = state.closeVolumeText.toDecimalOrNull()
    // Partial means both texts parse and their values differ by compareTo, for example closing 0.5
    // of a 2.0 position. An unparsable entry or an unparsable position volume counts as a full
    // close.
    val partial = closeVolume?.let { it.compareTo(position.volume.toDecimalOrNull() ?: return@let null) != 0 } ?: false
    val realized = CloseAmount.of(position.profit, position.volume, state.closeVolumeText)
    val realizedText = realized?.let { TradeFormat.signedMoney(it.toPlainString(), state.currency) }
    // If CloseAmount yields null, realizedText is also null and direction is 0, so the label falls
    // back to a wording with no amount.
    val direction = realized?.signum() ?: 0
    // The label names the amount realized by this close (profit or loss),
    // and for a partial close also the volume being closed.
    val label =
        when {
            // While confirming, this branch wins over every other one and shows the whole
            // position's profit rather than the realized estimate, even for a partial close.
            state.confirmingClose ->
                stringResource(
                    id = R.string.trade_confirm_close,
                    TradeFormat.signedMoney(position.profit, state.currency),
                )
            partial && direction > 0 ->
                stringResource(
                    id = R.string.trade_close_partial_profit,
                    TradeFormat.volume(state.closeVolumeText),
                    realizedText.orEmpty(),
                )
            partial && direction < 0 ->
                stringResource(
                    id = R.string.trade_close_partial_loss,
                    TradeFormat.volume(state.closeVolumeText),
                    realizedText.orEmpty(),
                )
            // A partial close whose estimate is zero or unknown names only the volume being
            // closed.
            partial ->
                stringResource(id = R.string.trade_close_partial, TradeFormat.volume(state.closeVolumeText))
            direction > 0 -> stringResource(id = R.string.trade_close_with_profit, realizedText.orEmpty())
            direction < 0 -> stringResource(id = R.string.trade_close_with_loss, realizedText.orEmpty())
            else -> stringResource(id = R.string.trade_close_position)
        }

    // Only a positive estimate gives the success variant; a zero, negative or unknown estimate
    // gives the destructive one.
    TxButton(
        text = label,
        onClick = onClose,
        modifier =
            Modifier.fillMaxWidth()
                .padding(top = TxSpace.s3, bottom = TxSpace.s5)
                .coachMarkTarget("practice_position_close"),
        variant = if (direction > 0) TxButtonVariant.SUCCESS else TxButtonVariant.DESTRUCTIVE,
        enabled = state.canClose,
        loading = state.closing,
    )
}
