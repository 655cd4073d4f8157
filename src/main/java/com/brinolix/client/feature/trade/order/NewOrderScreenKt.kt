/*
 * Builds the new-order screen: it reads the ticket state from NewOrderViewModel and picks one of
 * four bodies, which are a loading block, a load error with retry, a blocked-account panel, or the
 * scrolling order form with a pinned button area. Sheets for instrument info, price alerts, symbol
 * switching and real-account opening are driven by saveable boolean flags held in this composable.
 * Messages from the sheets are resolved to text with the captured resources and shown in one
 * shared snackbar, launched on the composition-bound coroutine scope. A non-null result opens a
 * blocking dialog that clears the result and then leaves the screen.
 */
package com.brinolix.client.feature.trade.order

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.NextStep
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.alerts.PriceAlertSheet
import com.brinolix.client.feature.trade.prochart.ChartSymbols
import com.brinolix.client.feature.trade.prochart.ChartSymbolsViewModel
import com.brinolix.client.feature.trade.prochart.SymbolSwitcherSheet
import com.brinolix.client.feature.trade.symbols.InstrumentInfoActions
import com.brinolix.client.feature.trade.symbols.InstrumentInfoSheet
import com.brinolix.client.feature.trade.tab.OpenRealAccountHost
import com.brinolix.client.feature.trade.tutorial.PracticeCoach
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.practiceTicketChecks
import com.brinolix.client.feature.trade.ui.ErrorBlock
import com.brinolix.client.feature.trade.ui.LoadingBlock
import com.brinolix.client.feature.trade.ui.text
import com.brinolix.client.feature.trade.ui.tradeErrorText
import kotlinx.coroutines.launch

private const val PAD_FALLBACK = 0.0005

private const val PAD_SHARE = 0.15

/** Высота зоны графика над формой. */
private val CHART_HEIGHT = 200.dp

/** Нижняя фиксированная зона. */
private val BUTTONS_HEIGHT = 72.dp

/**
 * Entry composable for the order ticket; user actions go to the view models, and navigation leaves
 * through the callbacks.
 */
@Composable
fun NewOrderPage(
    onBack: () -> Unit,
    onNextStep: (NextStep) -> Unit,
    viewModel: NewOrderViewModel = hiltViewModel(),
    symbolsViewModel: ChartSymbolsViewModel = hiltViewModel(),
    onOpenChart: ((String) -> Unit)? = null,
    onOpenAlerts: (() -> Unit)? = null,
    onSignIn: () -> Unit = {},
) {
    // Collection follows the lifecycle, so the flow is not read while the screen is stopped.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Captured here because the snackbar lambdas run in coroutines, where composition locals
    // cannot be read.
    val resources = LocalResources.current
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Флаги sheet'ов переживают смену конфигурации.
    var symbolsOpen by rememberSaveable { mutableStateOf(false) }
    // Set only when a blocked-account step asks to open a real account; the host at the end of the
    // page reads it.
    var realAccountOpen by rememberSaveable { mutableStateOf(false) }
    var infoOpen by rememberSaveable { mutableStateOf(false) }
    var alertOpen by rememberSaveable { mutableStateOf(false) }

    Box(
        Modifier
            .fillMaxSize()
            .background(TxTheme.colors.bg),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            Header(
                state = state,
                onBack = onBack,
                onSymbolsClick = { symbolsOpen = true },
                onInfoClick = { infoOpen = true },
            )

            // Copied to a local so the null check in the when branch lets OrderForm receive a
            // non-null value.
            val rules = state.rules
            // Branch order matters: loading wins first, then any failure or missing rules, then
            // the blocked state, and only then the form.
            when {
                state.phase == TicketPhase.LOADING -> LoadingBlock()
                // Missing rules count as a load failure even when the phase is not LOAD_FAILED;
                // the generic text is used when no loadError is set.
                state.phase == TicketPhase.LOAD_FAILED || rules == null ->
                    ErrorBlock(
                        message = state.loadError?.let { tradeErrorText(it) }
                            ?: stringResource(R.string.trade_error_unexpected),
                        onRetry = viewModel::retryLoad,
                    )
                // The blocked panel needs a known account; if canTrade is false but the account is
                // still null, the form is shown instead.
                !state.canTrade && state.account != null -> Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = TxSpace.gutter),
                ) {
                    // OPEN_REAL_ACCOUNT is handled on this screen by raising the local flag; every
                    // other step goes to the caller. The demo switch is passed as null when there
                    // is no demo account.
                    AccountBlockedPanel(
                        tradeBlock = state.account?.tradeBlock,
                        onNextStep = { step ->
                            if (step == NextStep.OPEN_REAL_ACCOUNT) realAccountOpen = true else onNextStep(step)
                        },
                        onSwitchToDemo = if (state.demoAccount != null) viewModel::switchToDemo else null,
                    )
                    // A submit error stays visible under the panel, because the form and its error
                    // area are not shown in this branch.
                    state.submitError?.let { err ->
                        ErrorText(
                            text = tradeErrorText(err),
                            modifier = Modifier.padding(bottom = TxSpace.s4),
                        )
                    }
                }
                else -> {
                    // Форма прокручивается; нижняя зона с кнопками остаётся видимой.
                    Column(
                        Modifier
                            .weight(1f)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = TxSpace.gutter),
                    ) { OrderForm(state, rules, viewModel) }
                    // The form column above has weight 1, so this area is measured first and keeps
                    // its height at the bottom.
                    BottomArea(state, onSubmit = viewModel::submit)
                }
            }
        }
        // Placed after the Column inside the Box, so it is drawn over the content, aligned to the
        // bottom centre.
        SnackbarHost(hostState = snackbar, modifier = Modifier.align(Alignment.BottomCenter))
        // Коуч практики: проверки по объёму и заполненности SL/TP.
        PracticeCoach(
            host = PracticeHost.ORDER,
            symbol = state.symbol,
            modifier = Modifier.matchParentSize(),
            fillChecks = practiceTicketChecks(
                state.input.volumeText,
                state.input.stopLossText.isNotBlank(),
                state.input.takeProfitText.isNotBlank(),
            ),
        )
    }

    // Choosing a price alert here raises alertOpen without clearing infoOpen, so both sheets can
    // be open at once.
    if (infoOpen) {
        InstrumentInfoSheet(
            symbol = state.symbol,
            actions = InstrumentInfoActions(
                onOpenChart = onOpenChart,
                // «Ордер» — текущая страница, поэтому действие не задаётся.
                onOpenNewOrder = null,
                onPriceAlert = { alertOpen = true },
                onOpenAlerts = onOpenAlerts,
                onSignIn = onSignIn,
            ),
            onDismiss = { infoOpen = false },
        )
    }

    // Alert errors do not close the sheet; they are resolved to text and shown through the shared
    // snackbar.
    if (alertOpen) {
        PriceAlertSheet(
            symbol = state.symbol,
            onDismiss = { alertOpen = false },
            onError = { message -> scope.launch { snackbar.showSnackbar(text(message, resources)) } },
        )
    }

    // The symbol flows are collected only while this block is composed, that is, while the sheet
    // is open.
    if (symbolsOpen) {
        // Sheet инструментов (избранное + фильтр) — общий с графиком.
        val favorites by symbolsViewModel.favorites.collectAsStateWithLifecycle()
        // The source lambda rebuilds the list from favorites, provider instruments and the current
        // query each time the sheet asks.
        val providerInstruments by symbolsViewModel.instruments.collectAsStateWithLifecycle()
        // Selecting a symbol updates the view model and closes the sheet; dismissing only closes
        // it.
        SymbolSwitcherSheet(
            currentSymbol = state.symbol,
            source = { query -> ChartSymbols.list(favorites, providerInstruments, query) },
            onSelect = { symbol ->
                viewModel.selectSymbol(symbol)
                symbolsOpen = false
            },
            onDismiss = { symbolsOpen = false },
        )
    }

    // The empty onDismissRequest means only the OK button closes the dialog, which clears the
    // result before navigating back.
    state.result?.let { message ->
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { TextButton(onClick = { viewModel.consumeResult(); onBack() }) { Text("OK") } },
            title = { Text(stringResource(R.string.trade_result_order_opened)) },
            text = { Text(text(message, resources)) },
        )
    }

    // Общая форма «Открыть реальный счёт», доступная с экрана ордера.
    OpenRealAccountHost(
        open = realAccountOpen,
        onClose = { realAccountOpen = false },
        onMessage = { message -> scope.launch { snackbar.showSnackbar(text(message, resources)) } },
        analyticsContext = "new_order_open_real_account",
    )
}
