/*
 * Composes the shared shell of an instrument page by wiring the view model's flows and lifecycle
 * to the UI and drawing dialogs and sheets over the host's content. View-model events go to a
 * TradeEventCollector, which is handed the snackbar and the saveable holders for the
 * position, order, group and chart `+` price. The host page gets an InstrumentPageHost whose
 * callbacks write to those same holders. Each sheet is shown while its holder is non-null (or
 * true, for the alert sheet), and closing the sheet resets the holder. The two one-tap dialogs
 * appear while their asks are non-null, and their buttons call back into the view model. The
 * insights sheet is shown while its flag is true, opened from the host's onOpenInsights.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleStartEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.chart.rememberChartState
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.designsystem.theme.TxType
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.alerts.PriceAlertSheet
import com.brinolix.client.feature.trade.domain.ChartPlusRules
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.instrument.insights.InsightsSheet
import com.brinolix.client.feature.trade.order.NoStopLossLine
import com.brinolix.client.feature.trade.order.RiskWarningCard
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.portfolio.PendingOrderSheet
import com.brinolix.client.feature.trade.portfolio.PendingOrderViewModel
import com.brinolix.client.feature.trade.portfolio.PositionSheet
import com.brinolix.client.feature.trade.portfolio.PositionSheetViewModel
import com.brinolix.client.feature.trade.ui.SheetOutcomeEffect
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.launch

/**
 * The shared part of an instrument page: the view-model event loop, the chart overlays, the chart
 * `+` [ChartPlusSheet], the [PriceAlertSheet], the position / pending-order sheets, the one-tap
 * above-default and margin-risk confirmations and the snackbar, and the [InsightsSheet].
 *
 * It calls [content] with the [InstrumentPageHost] the host page needs so it can render the chart and
 * open the same sheets.
 */
@Composable
internal fun InstrumentPageScaffold(
    viewModel: InstrumentViewModel,
    onSignIn: () -> Unit,
    /** Bottom padding of the snackbar host. */
    snackbarBottom: Dp,
    onOpenNewOrder: (TradeEvent.OpenNewOrder) -> Unit,
    /** Opens another instrument's chart, as the insights' related rows do. */
    onOpenInstrument: (String) -> Unit,
    content: @Composable (InstrumentPageHost) -> Unit,
) {
    // Both asks are collected with lifecycle awareness. A null ask shows nothing, and a value
    // shows the matching AlertDialog further down.
    val aboveDefaultAsk by viewModel.aboveDefaultAsk.collectAsStateWithLifecycle()
    val marginRiskAsk by viewModel.marginRiskAsk.collectAsStateWithLifecycle()
    // Goes to the host through InstrumentPageHost, so the host's chart uses the state remembered
    // here for this symbol.
    val chartState = rememberChartState(viewModel.symbol)
    val snackbar = remember { SnackbarHostState() }
    // Captured so that messages can be resolved to strings from coroutines, outside composable
    // calls.
    val resources = LocalResources.current
    // showMessage is a plain callback, so it launches the snackbar work in this scope. That work
    // is cancelled when this composable leaves composition.
    val scope = rememberCoroutineScope()

    // Each sheet's open state is held in rememberSaveable as a Boolean, String or Double, so an
    // open sheet survives recreation.
    val alertSheet = rememberSaveable { mutableStateOf(false) }
    val alertPrice = rememberSaveable { mutableStateOf<String?>(null) }
    val insightsSheet = rememberSaveable { mutableStateOf(false) }
    val positionId = rememberSaveable { mutableStateOf<String?>(null) }
    val orderId = rememberSaveable { mutableStateOf<String?>(null) }
    val plusPrice = rememberSaveable { mutableStateOf<Double?>(null) } // price of the chart `+` sheet
    // Kept as one String and split on ',' only when the group sheet is rendered. For example,
    // "p1,p2" gives the picker two ids.
    val groupIds = rememberSaveable { mutableStateOf<String?>(null) } // comma-separated position ids

    // Messages are shown in the page's snackbar.
    val showMessage: (TradeMessage) -> Unit = { scope.launch { showInstrumentMessage(snackbar, it, resources) } }

    // The effect below is keyed only on viewModel. These wrappers let it call the latest lambdas
    // without restarting the event collection.
    val currentOnSignIn = rememberUpdatedState(onSignIn)
    val currentOnOpenNewOrder = rememberUpdatedState(onOpenNewOrder)

    // The collection runs until this composable leaves composition or a different viewModel is
    // passed.
    LaunchedEffect(viewModel) { viewModel.events.collect(TradeEventCollector(snackbar, resources, currentOnOpenNewOrder, currentOnSignIn, positionId, orderId, groupIds, plusPrice)) }

    // Tied to this viewModel's stay in composition, and cancelled with it.
    LaunchedEffect(viewModel) { viewModel.runChartOverlays() }
    // Every onForeground is paired with exactly one onBackground, either at lifecycle stop or at
    // disposal.
    LifecycleStartEffect(viewModel) {
        viewModel.onForeground()
        onStopOrDispose { viewModel.onBackground() }
    }

    // A signed-out user is sent to sign-in instead. Otherwise the alert sheet opens with no preset
    // price, unlike the chart `+` path, which passes its price.
    val requestAlertFromChartMenu: () -> Unit = {
        if (!viewModel.pageState.value.signedIn) onSignIn()
        else { alertPrice.value = null; alertSheet.value = true }
    }

    // The host page renders the chart and opens the same sheets.
    val host = InstrumentPageHost(
        chartState = chartState,
        onAddAlert = requestAlertFromChartMenu,
        onOpenPosition = { positionId.value = it },
        onOpenOrder = { orderId.value = it },
        onOpenInsights = { insightsSheet.value = true },
        showMessage = showMessage,
    )

    // The snackbar is drawn after the content, so it sits above it at the bottom, lifted by
    // snackbarBottom.
    Box(Modifier.fillMaxSize()) {
        content(host)
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = snackbarBottom))
    }

    // Dismissing the dialog and pressing Cancel both call cancelAboveDefault. The requested volume
    // appears in the title and the confirm label, and the default volume appears in the body.
    aboveDefaultAsk?.let { ask ->
        AlertDialog(
            onDismissRequest = viewModel::cancelAboveDefault,
            confirmButton = { TextButton(onClick = viewModel::confirmAboveDefault) { Text(stringResource(R.string.trade_one_tap_above_default_confirm, ask.volume)) } },
            dismissButton = { TextButton(onClick = viewModel::cancelAboveDefault) { Text(stringResource(R.string.common_cancel)) } },
            title = { Text(stringResource(R.string.trade_one_tap_above_default_title, ask.volume)) },
            text = { Text(stringResource(R.string.trade_one_tap_above_default_text, ask.defaultVolume), color = TxTheme.colors.textSecondary, style = TxType.bodyM) },
            containerColor = TxTheme.colors.surface2,
        )
    }

    // The title uses the sell colour. The body shows one RiskWarningCard per warning, all with the
    // same preview, and always ends with NoStopLossLine.
    marginRiskAsk?.let { ask ->
        AlertDialog(
            onDismissRequest = viewModel::cancelMarginRisk,
            confirmButton = { TextButton(onClick = viewModel::confirmMarginRisk) { Text(stringResource(R.string.trade_risk_one_tap_confirm, ask.volume)) } },
            dismissButton = { TextButton(onClick = viewModel::cancelMarginRisk) { Text(stringResource(R.string.common_cancel)) } },
            title = { Text(stringResource(R.string.trade_risk_one_tap_title), color = TxTheme.colors.sell) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(TxSpace.s3)) {
                    Text(stringResource(R.string.trade_risk_one_tap_text, ask.volume), color = TxTheme.colors.textSecondary, style = TxType.bodyM)
                    ask.warnings.forEach { warning ->
                        RiskWarningCard(warning, ask.preview)
                    }
                    NoStopLossLine()
                }
            },
            containerColor = TxTheme.colors.surface2,
        )
    }

    // Chart right-edge `+` sheet.
    plusPrice.value?.let { price ->
        val quote = viewModel.quote.value
        // The price is formatted with the page's digits, and this same text goes to both the
        // pending order and the alert, so both receive an identical string.
        val priceText = ChartPlusRules.priceText(price, viewModel.pageState.value.digits)
        val symbol = viewModel.symbol
        // If no quote has arrived yet, no order types are offered, but the alert action is still
        // shown.
        val choices: List<NewOrderType> = if (quote != null) ChartPlusRules.choices(price, quote.bid, quote.ask) else emptyList()
        // onOrder and onAlert both clear plusPrice first, so the sheet closes before the order or
        // the alert sheet takes over.
        ChartPlusSheet(
            symbol = symbol,
            priceText = priceText,
            choices = choices,
            onOrder = { type -> plusPrice.value = null; viewModel.pendingOrderAt(type, priceText) },
            onAlert = { plusPrice.value = null
                if (!viewModel.pageState.value.signedIn) onSignIn()
                else { alertPrice.value = priceText; alertSheet.value = true } },
            onDismiss = { plusPrice.value = null },
        )
    }

    // Dismissing the sheet resets both flags, so a later open from the chart menu starts without a
    // stale price.
    if (alertSheet.value) {
        PriceAlertSheet(
            symbol = viewModel.symbol,
            initialPrice = alertPrice.value,
            onDismiss = { alertSheet.value = false; alertPrice.value = null },
            onMessage = showMessage,
        )
    }

    // The insights follow the chart's timeframe; a related row closes the sheet and opens its chart.
    if (insightsSheet.value) {
        InsightsSheet(
            chartTimeframe = viewModel.pageState.value.chart.timeframe,
            onOpenInstrument = { symbol -> insightsSheet.value = false; onOpenInstrument(symbol) },
            onMessage = showMessage,
            onDismiss = { insightsSheet.value = false },
        )
    }

    // A tapped chart-line object opens its position or pending-order sheet. Both view-models are hoisted
    // so the outcome each sheet reports is shown here as a snackbar.
    val sheetPositionVm = hiltViewModel<PositionSheetViewModel>()
    // Both sheet view models are obtained here even while no sheet is open, so their outcome
    // streams are always collected.
    val sheetOrderVm = hiltViewModel<PendingOrderViewModel>()
    SheetOutcomeEffect(sheetPositionVm.outcomes) {
        showMessage(it.message)
        // The sheet closes only when the outcome's key matches the id that is open now. For
        // example, if position A was open and then B, an outcome keyed A with closeSheet set
        // leaves B open.
        if (it.closeSheet && positionId.value == it.sheetKey) positionId.value = null
    }
    SheetOutcomeEffect(sheetOrderVm.outcomes) {
        showMessage(it.message)
        // The same key check applies here, so an outcome from an earlier order sheet does not
        // close the one shown now.
        if (it.closeSheet && orderId.value == it.sheetKey) orderId.value = null
    }
    // A group of positions opens a picker of its members; picking one opens its PositionSheet,
    // dismissing clears [groupIds].
    groupIds.value?.split(',')?.let { ids ->
        PositionGroupSheet(
            viewModel = viewModel,
            positionIds = ids,
            onOpen = { id -> groupIds.value = null; positionId.value = id },
            onDismiss = { groupIds.value = null },
        )
    }
    // Picking from the group sheet sets groupIds to null and positionId in one callback, so the
    // picker is replaced by this sheet.
    positionId.value?.let { id ->
        PositionSheet(positionId = id, viewModel = sheetPositionVm, onDismiss = { positionId.value = null })
    }
    // Drawn last, so it appears on top if a position sheet is also open.
    orderId.value?.let { id ->
        PendingOrderSheet(orderId = id, viewModel = sheetOrderVm, onDismiss = { orderId.value = null })
    }
}
