/*
 * Shows a bottom sheet for creating a price alert on one symbol, driven by a view model whose
 * state flow feeds the form and whose created flow closes the sheet. The outer composable starts
 * and stops the view model for each symbol. It shows a loading block until the state reports that
 * symbol, then lays out the form. The form sends every user edit to a view model setter and reads
 * quote, condition, side, target price check, expiry, note and error back from the same state.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.component.FilterChipItem
import com.brinolix.client.core.designsystem.component.PriceText
import com.brinolix.client.core.designsystem.component.SegmentedControl
import com.brinolix.client.core.designsystem.component.TxBottomSheet
import com.brinolix.client.core.designsystem.component.TxTextField
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.core.model.PriceSide
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.order.ErrorText
import com.brinolix.client.feature.trade.ui.ChoiceChips
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.NoticeCard
import com.brinolix.client.feature.trade.ui.StepperField
import com.brinolix.client.feature.trade.ui.TradeMessage
import com.brinolix.client.feature.trade.ui.levelCheckText
import com.brinolix.client.feature.trade.ui.tradeErrorText

@Composable
fun PriceAlertSheet(
    symbol: String,
    onDismiss: () -> Unit,
    initialPrice: String? = null,
    onMessage: (TradeMessage) -> Unit,
    viewModel: PriceAlertSheetViewModel = hiltViewModel(),
) {
    // Keyed on view model and symbol, so a symbol change disposes the old effect first, calling
    // stop, before start runs for the new symbol. Prefill runs only for a non-null initial price
    // and always after start.
    DisposableEffect(viewModel, symbol) {
        viewModel.start(symbol)
        initialPrice?.let(viewModel::prefill)
        onDispose { viewModel.stop() }
    }
    // The collector below lives across recompositions, so it reads callbacks through these holders
    // to always call the caller's latest lambdas without restarting collection.
    val latestOnMessage by rememberUpdatedState(onMessage)
    val latestOnDismiss by rememberUpdatedState(onDismiss)
    // Keyed only on the view model, so new callbacks do not restart it. Each created emission
    // forwards its message first and then dismisses the sheet.
    LaunchedEffect(viewModel) {
        viewModel.created.collect { message ->
            latestOnMessage(message)
            latestOnDismiss()
        }
    }
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Confirm also requires the state's symbol to equal the requested one, so a state left over
    // from a previous symbol cannot be submitted.
    TxBottomSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.trade_alert_new_title, symbol),
        primaryLabel = stringResource(R.string.trade_alert_create),
        onPrimary = viewModel::create,
        primaryEnabled = state.canCreate && state.symbol == symbol,
    ) {
        // Right after a symbol switch the state may still describe the old symbol, so only a
        // loading block is shown and the form is skipped.
        if (state.symbol != symbol) {
            LoadingBlock()
            return@TxBottomSheet
        }
        // A weight with fill set to false lets the form shrink below its natural height and scroll
        // when content is taller than the sheet, without forcing it to fill the sheet.
        Column(
            modifier = Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(TxSpace.s4),
        ) {
            AlertForm(state, viewModel)
        }
    }
}
@Composable
private fun AlertForm(
    state: PriceAlertSheetUiState,
    viewModel: PriceAlertSheetViewModel,
) {
    val colors = TxTheme.colors
    // The bid and ask header appears only once a quote exists. Both prices use the quote's digits,
    // with bid in the down colour and ask in the up colour.
    state.quote?.let { quote ->
        Row(horizontalArrangement = Arrangement.spacedBy(TxSpace.s7), verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.trade_bid), style = TxType.labelS, color = colors.textTertiary)
                PriceText(quote.bid, quote.digits, style = TxType.numL, color = TxTheme.direction.down)
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(stringResource(R.string.trade_ask), style = TxType.labelS, color = colors.textTertiary)
                PriceText(quote.ask, quote.digits, style = TxType.numL, color = TxTheme.direction.up)
            }
        }
    }
    // This order fixes the index mapping used twice below: 0 is ABOVE and 1 is BELOW. A condition
    // outside the list gives index -1.
    val conditions = listOf(PriceAlertCondition.ABOVE, PriceAlertCondition.BELOW)
    SegmentedControl(
        options = listOf(stringResource(R.string.trade_alert_above), stringResource(R.string.trade_alert_below)),
        selectedIndex = conditions.indexOf(state.condition),
        onSelect = { viewModel.setCondition(conditions[it]) },
    )
    // Chip keys equal the PriceSide constant names so valueOf maps a tapped key back. A key
    // matching no constant would throw IllegalArgumentException.
    ChoiceChips(
        items = listOf(
            FilterChipItem("BID", stringResource(R.string.trade_bid), selected = state.priceSide == PriceSide.BID),
            FilterChipItem("ASK", stringResource(R.string.trade_ask), selected = state.priceSide == PriceSide.ASK),
        ),
        onSelect = { viewModel.setPriceSide(PriceSide.valueOf(it)) },
    )
    // The error line formats the price check at the state's digits. The supporting line shows a
    // signed percent distance only when distancePercent is non-null.
    StepperField(
        label = stringResource(R.string.trade_alert_target_price),
        value = state.priceText,
        onValueChange = viewModel::setPrice,
        onStep = viewModel::stepPrice,
        error = levelCheckText(state.priceCheck, state.digits),
        supportingText = state.distancePercent?.let { stringResource(R.string.trade_alert_distance, TradeFormat.signedPercent(it)) },
    )
    if (state.alreadyMet) {
        NoticeCard(
            text = stringResource(R.string.trade_alert_already_met),
            container = colors.infoContainer,
            content = colors.info,
            icon = Icons.Rounded.Info,
        )
    }
    Text(stringResource(R.string.trade_alert_expiry), style = TxType.labelS, color = colors.textTertiary)
    // Each chip's key is the expiry constant's name, so valueOf turns the selection back into the
    // same constant.
    ChoiceChips(
        items = AlertExpiry.entries.map {
            FilterChipItem(it.name, stringResource(it.labelRes()), selected = it == state.expiry)
        },
        onSelect = { viewModel.setExpiry(AlertExpiry.valueOf(it)) },
    )
    TxTextField(
        value = state.note,
        onValueChange = viewModel::setNote,
        label = stringResource(R.string.trade_alert_note),
        modifier = Modifier.fillMaxWidth(),
    )
    state.error?.let { ErrorText(tradeErrorText(it)) }
}
/**
 * Because this when is an expression over the enum, it must stay exhaustive. A new AlertExpiry
 * constant fails to compile until it gets a label here.
 */
private fun AlertExpiry.labelRes(): Int = when (this) {
    AlertExpiry.NONE -> R.string.trade_alert_expiry_none
    AlertExpiry.DAY -> R.string.trade_alert_expiry_day
    AlertExpiry.WEEK -> R.string.trade_alert_expiry_week
}
