/*
 * Shows one position in a bottom sheet, with a view model whose work is tied to the sheet's
 * composition; its collected state supplies the position to both the practice area and the body.
 *
 * Renders a position sheet's body from a PositionSheetUiState read through a Compose State,
 * choosing a loading, gone or detail view. In the detail view every edit goes to a
 * PositionSheetViewModel method reference, so changes flow through the view model and come back in
 * the state. The restart callback calls stop before start for the same positionId.
 *
 * Renders the body of an open-position sheet from a PositionSheetUiState plus the position being
 * shown, and passes every user action back out through the callbacks without changing state
 * itself. A header row, the profit line and the info pairs always appear. The protection editor,
 * the trailing-stop stepper, the save button and the close-by section appear only after
 * state.rules is loaded. Until then the sheet shows the load error with a retry action, or a
 * spinner.
 *
 * Draws the private Compose pieces of the portfolio bottom sheets: an explainer for what the sheet
 * shows, a two-column stats grid, a list of opposite positions to close against, and the bottom
 * confirm button. Each piece only reads a kind or a PositionSheetUiState and keeps no state of its
 * own. Taps are forwarded through callbacks, so changes to flags such as awaitingConfirm or
 * confirmingCloseBy happen in the caller.
 *
 * Renders two equal-width columns, each a small label stacked above a numeric value, using shared
 * theme spacing, type and colors.
 *
 * Renders the close section of a position sheet from a PositionSheetUiState and a PositionDto, and
 * sends every user action out through callbacks instead of changing state itself. The typed close
 * volume drives most of the section. It is parsed to decide whether the close is partial, and it
 * is passed to CloseAmount together with the position's profit and volume to estimate what this
 * close would realize. The sign of that estimate picks both the button wording and its variant,
 * while the enabled and loading flags come straight from the state.
 *
 * Shows a pending order in a bottom sheet, driving PendingOrderViewModel through paired start and
 * stop calls. The effect ties loading to the composition and the order id. The collected state
 * then selects the loading, gone or content view, and the content gets a retry callback that stops
 * before starting again.
 *
 * Renders the edit screen for a pending order from a PendingOrderUiState, with every user input
 * sent back to the PendingOrderViewModel. A read-only summary of the order comes first: symbol,
 * side tag, volume and number, then trigger price, live market price, creation time and expiry.
 * The editing section appears only once trading rules have loaded; until then a loading block, or
 * an error block with retry, takes its place. The editing section holds the price stepper, the
 * stop-loss and take-profit fields, any save error, and the save and cancel buttons.
 *
 * Shows a sheet body for something no longer available, using the shared empty-state component
 * with a fixed hourglass icon.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.EmptyState
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxButton
import com.brinolix.client.core.designsystem.component.TxButtonVariant
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.order.ProtectionLevelField
import com.brinolix.client.feature.trade.order.boundsText
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.PracticeSheetArea
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.InfoRow
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.SectionTitle
import com.brinolix.client.feature.trade.ui.SideTag
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.SwitchRow
import com.brinolix.client.feature.trade.ui.levelCheckText
import com.brinolix.client.feature.trade.ui.marketOpensText
import com.brinolix.client.feature.trade.ui.orderTypeLabel
import com.brinolix.client.feature.trade.ui.pnlColor
import com.brinolix.client.feature.trade.ui.rememberNow
import com.brinolix.client.feature.trade.ui.tradeErrorText
import com.brinolix.client.feature.trade.ui.volumeErrorText

@Composable
fun PositionSheet(
    positionId: String,
    viewModel: PositionSheetViewModel,
    onDismiss: () -> Unit,
) {
    // Starts the view model for this position and releases it when the sheet leaves composition.
    DisposableEffect(viewModel, positionId) {
        viewModel.start(positionId)
        onDispose { viewModel.stop() }
    }
    val stateHolder = viewModel.state.collectAsStateWithLifecycle()
    val state by stateHolder
    TxBottomSheet(onDismiss = onDismiss) {
        val position = state.position
        // Position is null until state provides it; the body still renders.
        PracticeSheetArea(host = PracticeHost.POSITION, symbol = position?.symbol) {
            PositionSheetBody(positionId, position, onDismiss, stateHolder, viewModel)
        }
    }
}

/**
 * Содержимое листа позиции: загрузка, пока состояние не относится к [positionId],
 * сообщение об исчезнувшей позиции или прокручиваемые детали с подвалом закрытия.
 */
@Composable
private fun ColumnScope.PositionSheetBody(
    positionId: String,
    position: PositionDto?,
    onDismiss: () -> Unit,
    state: State<PositionSheetUiState>,
    viewModel: PositionSheetViewModel,
) {
    // Branch order matters: the id check runs first, so a state left over from another position
    // never shows as gone or as details.
    when {
        state.value.positionId != positionId -> LoadingBlock()

        // closedMeanwhile shows the gone message even when a non-null position is passed, and the
        // null check lets the else branch use position as non-null.
        state.value.closedMeanwhile || position == null ->
            GoneState(stringResource(R.string.trade_position_gone), onDismiss)

        else -> Column(modifier = Modifier.weight(1f, fill = false)) {
            // The inner column takes the leftover height and scrolls, while fill = false lets the
            // sheet shrink to short content.
            Column(
                modifier = Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState()),
            ) {
                PositionContent(
                    state.value,
                    position,
                    viewModel::setStopLossEnabled,
                    viewModel::setStopLoss,
                    viewModel::stepStopLoss,
                    viewModel::setTakeProfitEnabled,
                    viewModel::setTakeProfit,
                    viewModel::stepTakeProfit,
                    viewModel::setTrailingEnabled,
                    viewModel::setTrailing,
                    viewModel::stepTrailing,
                    viewModel::save,
                    viewModel::closeBy,
                    // Перезапуск наблюдения за той же позицией
                    { viewModel.stop(); viewModel.start(positionId) },
                )
            }
            // The close bar sits outside the scrolling column, so it stays visible however long
            // the details are.
            PositionCloseBar(
                state.value,
                position,
                viewModel::setCloseVolume,
                viewModel::stepCloseVolume,
                viewModel::closeAll,
                viewModel::close,
            )
        }
    }
}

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
        input = state.stopLoss,
        check = state.stops?.stopLoss,
        bounds = state.stops?.stopLossBounds,
        reference = state.reference,
        rules = rules,
        onEnabledChange = onStopLossEnabled,
        onTextChange = onStopLoss,
        onStep = onStepStopLoss,
    )
    ProtectionLevelField(
        label = stringResource(R.string.trade_take_profit),
        input = state.takeProfit,
        check = state.stops?.takeProfit,
        bounds = state.stops?.takeProfitBounds,
        reference = state.reference,
        rules = rules,
        onEnabledChange = onTakeProfitEnabled,
        onTextChange = onTakeProfit,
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
            onValueChange = onTrailing,
            onStep = onStepTrailing,
            modifier = Modifier.padding(bottom = TxSpace.s3),
            error = if (state.trailingValid) null else stringResource(R.string.trade_trailing_min, state.minTrailingPoints),
            supportingText = stringResource(R.string.trade_trailing_hint),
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

/** What you're looking at — shared by the open position and the sell-limit. */
@Composable
private fun SheetExplainer(kind: SheetKind) {
    val colors = TxTheme.colors
    // A position picks its text by direction through isLong, and a pending sell gets the sell
    // explainer.
    val body = when (kind) {
        is SheetKind.Position -> if (kind.isLong) R.string.trade_position_long else R.string.trade_position_short
        is SheetKind.PendingSell -> R.string.trade_sheet_explainer_sell
        // A pending buy has no explainer.
        SheetKind.PendingBuy -> return
    }
    Text(text = stringResource(body), style = TxType.bodyS, color = colors.textSecondary)
    // Every kind other than Position stops after the explainer text, because the heading and rows
    // below read position-only fields.
    if (kind !is SheetKind.Position) return

    Text(stringResource(R.string.trade_section_position), style = TxType.titleM, color = colors.textPrimary)
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(
                stringResource(
                    R.string.trade_position_long_half_title_fmt,
                    TradeFormat.volume(kind.volume)
                ),
                style = TxType.bodyM,
                color = colors.textPrimary
            )
            Text(
                stringResource(R.string.trade_position_open_secondary, kind.number.toString()),
                style = TxType.monoS,
                color = colors.textTertiary
            )
        }
    }
}

/** One cell of [StatsGrid]: a label, an optional caption and the value. */
private data class StatItem(val label: String, val value: String, val caption: String? = null)

/** A hairline rule between grid rows. */
@Composable
private fun TxHairline() {
    HorizontalDivider(thickness = Dp.Hairline, color = TxTheme.colors.stroke1)
}

@Composable
private fun StatsGrid(stats: List<StatItem>) {
    val colors = TxTheme.colors
    // An empty list draws nothing, not even a hairline.
    if (stats.isEmpty()) return
    // Stats are laid out two per row. Five stats give rows of 2, 2 and 1, and the lone fifth cell
    // spans the whole row because its weight 1f is the only weight there.
    stats.chunked(2).forEachIndexed { rowIndex, rowStats ->
        if (rowIndex > 0) TxHairline()
        Row(Modifier.fillMaxWidth()) {
            rowStats.forEach { stat ->
                Column(Modifier.weight(1f).padding(vertical = TxSpace.s2)) {
                    Text(
                        stat.label,
                        style = TxType.labelS,
                        color = colors.textSecondary
                    )
                    // The optional caption sits between label and value. It is skipped when null,
                    // empty or whitespace.
                    if (!stat.caption.isNullOrBlank()) {
                        Text(
                            stat.caption,
                            style = TxType.labelS,
                            color = colors.textTertiary
                        )
                    }
                    Text(stat.value, style = TxType.numS, color = colors.textPrimary)
                }
            }
        }
    }
}

/** Lists the opposite positions that this position can be closed against. */
@Composable
private fun CloseBySection(state: PositionSheetUiState, onCloseBy: (String) -> Unit) {
    val colors = TxTheme.colors
    SectionTitle(text = stringResource(R.string.trade_section_close_by))
    Text(
        stringResource(R.string.trade_close_by_explained), style = TxType.bodyS,
        color = colors.textSecondary
    )
    // There is one row per opposite position, in list order. An empty list leaves just the title
    // and the explanation.
    state.opposite.forEach { opposite ->
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = TxSpace.s3),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(TxSpace.s3)
        ) {
            SideTag(opposite.side)
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(
                        R.string.trade_close_by_position,
                        TradeFormat.volume(opposite.volume),
                        TradeFormat.price(opposite.openPrice, state.digits)
                    ),
                    style = TxType.numS, color = colors.textPrimary
                )
                Text(
                    stringResource(R.string.trade_number, opposite.number.toString()),
                    style = TxType.monoS, color = colors.textTertiary
                )
            }
            // Label and variant both depend on whether this row's id equals confirmingCloseBy, so
            // only that row shows the confirm wording in the primary style. The spinner follows
            // closingBy the same way, while canCloseBy sets enabled for every row's button at
            // once.
            TxButton(
                text = stringResource(
                    if (state.confirmingCloseBy == opposite.id) R.string.trade_confirm_close_by
                    else R.string.trade_close_by
                ),
                onClick = { onCloseBy(opposite.id) },
                variant = if (state.confirmingCloseBy == opposite.id) TxButtonVariant.PRIMARY
                else TxButtonVariant.OUTLINE,
                loading = state.closingBy == opposite.id,
                enabled = state.canCloseBy
            )
        }
    }
}

@Composable
private fun ConfirmBar(state: PositionSheetUiState, onConfirm: () -> Unit) {
    val colors = TxTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .padding(TxSpace.s4)
    ) {
        // Pending buys and sells share the cancel wording, and an open position gets the close
        // wording. Any other kind falls back to the plain close label.
        val isCancel =
            state.kind is SheetKind.PendingBuy || state.kind is SheetKind.PendingSell
        val isClose = state.kind is SheetKind.Position
        val resId = when {
            isCancel -> if (state.awaitingConfirm) R.string.trade_confirm_cancel else R.string.trade_cancel_order
            isClose -> if (state.awaitingConfirm) R.string.trade_confirm_close else R.string.trade_close_position
            else -> R.string.common_close
        }
        // Cancel buttons switch from TEXT to DESTRUCTIVE once awaitingConfirm is set, and every
        // other kind switches from OUTLINE to PRIMARY. An open position therefore shows the
        // close-position label in outline first, then the confirm-close label in primary.
        val style = if (isCancel) {
            if (state.awaitingConfirm) TxButtonVariant.DESTRUCTIVE else TxButtonVariant.TEXT
        } else {
            if (state.awaitingConfirm) TxButtonVariant.PRIMARY else TxButtonVariant.OUTLINE
        }
        // state.confirming drives the progress display, and mayConfirm is passed as enabled.
        TxButton(
            text = stringResource(resId),
            onClick = onConfirm,
            variant = style,
            loading = state.confirming,
            enabled = state.mayConfirm
        )
    }
}

// Lays out two label and value pairs side by side in a row, with the second
// pair shown only when both of its parts are present.
@Composable
private fun InfoPair(labelA: String, valueA: String, labelB: String?, valueB: String?) {
    val colors = TxTheme.colors
    // Top alignment keeps both labels on the same baseline when one column is empty or its text
    // wraps to more lines.
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = TxSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(TxSpace.s5),
        verticalAlignment = Alignment.Top,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            // Labels use the tertiary text color and values the primary one, so each value stands
            // out from its caption.
            Text(labelA, style = TxType.labelS, color = colors.textTertiary)
            Text(valueA, style = TxType.numS, color = colors.textPrimary)
        }
        // This column is emitted even when empty, so the weight of 1f keeps the first pair at half
        // the row width.
        Column(modifier = Modifier.weight(1f)) {
            // If only one of labelB or valueB is given, such as a label with a null value, nothing
            // is drawn here.
            if (labelB != null && valueB != null) {
                Text(labelB, style = TxType.labelS, color = colors.textTertiary)
                Text(valueB, style = TxType.numS, color = colors.textPrimary)
            }
        }
    }
}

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
        text = stringResource(id = R.string.trade_section_close),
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
        error = state.closeVolumeError?.let { volumeErrorText(it, rules.volume) },
        supportingText = stringResource(id = R.string.trade_open_volume, TradeFormat.volume(position.volume)),
    )
    // The notice passes a possibly null next-open time from a possibly null quote, together with a
    // remembered current time.
    if (!state.marketOpen) {
        NoticeCard(
            text = marketOpensText(state.quote?.nextOpenAt, now = rememberNow()),
            container = colors.warningContainer,
            content = colors.warning,
            icon = Icons.Rounded.HourglassTop,
            modifier = Modifier.padding(top = TxSpace.s4),
        )
    }
    state.error?.let { error ->
        ErrorText(text = tradeErrorText(error), modifier = Modifier.padding(top = TxSpace.s4))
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

// Pending order sheet: starts loading the order state and shows either the loading block,
// the pending order content, or the gone state.
@Composable
fun PendingOrderSheet(
    orderId: String,
    viewModel: PendingOrderViewModel,
    onDismiss: () -> Unit,
) {
    // Keyed on both viewModel and orderId, so a new id first disposes the old effect, calling
    // stop, before start runs for the new id.
    DisposableEffect(viewModel, orderId) {
        viewModel.start(orderId)
        onDispose { viewModel.stop() }
    }
    // Collection pauses while the lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    TxBottomSheet(onDismiss = onDismiss) {
        // A local val lets the compiler smart-cast order to non-null in the else branch.
        val order: OrderDto? = state.order
        when {
            // Keep the loading block until the state belongs to this order id.
            state.orderId != orderId -> LoadingBlock()
            state.gone || order == null -> GoneState(stringResource(R.string.trade_order_gone), onDismiss)
            else -> Column(
                modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
            ) {
                // Retry restarts loading for the same order.
                val retry = remember(viewModel, orderId) { { viewModel.stop(); viewModel.start(orderId) } }
                // order is non-null here because the branch above took every null case.
                PendingOrderContent(state, order, viewModel, retry)
            }
        }
    }
}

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
        state.rules == null -> if (state.loadError == null) LoadingBlock() else ErrorBlock(tradeErrorText(state.loadError), onRetry)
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
                error = state.priceCheck?.let { levelCheckText(it, digits) },
                supportingText = boundsText(state.priceBounds, digits),
                modifier = Modifier.padding(bottom = TxSpace.s3),
                enabled = state.canTrade,
            )
            // While stops is null, this field gets no error and no bounds; direction hints come
            // from state.reference.
            ProtectionLevelField(
                label = stringResource(R.string.trade_stop_loss),
                input = state.stopLoss,
                check = state.stops?.stopLoss,
                bounds = state.stops?.stopLossBounds,
                reference = state.reference,
                rules = rules,
                onEnabledChange = viewModel::setStopLossEnabled,
                onTextChange = viewModel::setStopLoss,
                onStep = viewModel::stepStopLoss,
            )
            ProtectionLevelField(
                label = stringResource(R.string.trade_take_profit),
                input = state.takeProfit,
                check = state.stops?.takeProfit,
                bounds = state.stops?.takeProfitBounds,
                reference = state.reference,
                rules = rules,
                onEnabledChange = viewModel::setTakeProfitEnabled,
                onTextChange = viewModel::setTakeProfit,
                onStep = viewModel::stepTakeProfit,
            )

            // This is the save or cancel error, kept separate from loadError, which only replaces
            // the editing section.
            state.error?.let {
                ErrorText(tradeErrorText(it), Modifier.padding(top = TxSpace.s3))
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

// Gone-state sheet: an empty state with a close action.
@Composable
private fun GoneState(text: String, onDismiss: () -> Unit) {
    // Only the title comes from the caller; the subtitle and button label are fixed resources, and
    // onDismiss is passed straight through as the action.
    EmptyState(
        icon = Icons.Rounded.HourglassTop,
        title = text,
        subtitle = stringResource(R.string.trade_gone_subtitle),
        actionLabel = stringResource(R.string.trade_close_sheet),
        onAction = onDismiss,
    )
}
