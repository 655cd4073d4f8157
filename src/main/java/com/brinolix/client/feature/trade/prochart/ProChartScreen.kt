/*
 * Builds the full-screen pro chart page from the shared instrument view model. It switches the
 * model into pro chart mode and loads drawings, sets bottom padding by orientation, and renders
 * through InstrumentPageScaffold with ProChartContent as the body. One navigation slot either goes
 * back or opens the menu, depending on showBack.
 */
package com.brinolix.client.feature.trade.prochart

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.feature.trade.instrument.InstrumentPageScaffold
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
import com.brinolix.client.feature.trade.order.TradeEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.drawing.DrawingSideToolbar
import com.brinolix.client.core.chart.drawing.DrawingToolsSheet
import com.brinolix.client.core.chart.gridMode
import com.brinolix.client.core.chart.withGrid
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.instrument.InstrumentPageHost
import com.brinolix.client.feature.trade.instrument.LotCard
import com.brinolix.client.feature.trade.instrument.LotInputDialog
import com.brinolix.client.feature.trade.instrument.chart.ChartHost
import com.brinolix.client.feature.trade.instrument.chart.DrawingToolbarRules
import com.brinolix.client.feature.trade.instrument.chart.NativeChartInputs
import com.brinolix.client.feature.trade.symbols.InstrumentInfoActions
import com.brinolix.client.feature.trade.symbols.InstrumentInfoFocus
import com.brinolix.client.feature.trade.symbols.InstrumentInfoSheet
import com.brinolix.client.feature.trade.tutorial.PracticeChecks
import com.brinolix.client.feature.trade.tutorial.PracticeCoach
import com.brinolix.client.feature.trade.tutorial.PracticeHost
import com.brinolix.client.feature.trade.tutorial.practiceActiveOn
import android.content.res.Resources
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.designsystem.component.coachMarkTarget
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.feature.trade.R
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.ChartLayoutRules
import com.brinolix.client.feature.trade.instrument.InstrumentPageState
import com.brinolix.client.feature.trade.instrument.LotCardState
import com.brinolix.client.feature.trade.ui.TradeMessage
import java.math.BigDecimal
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartState
import com.brinolix.client.core.designsystem.theme.TxRadius
import com.brinolix.client.core.designsystem.theme.TxType

/** The full-screen pro chart. */
@Composable
fun ProChartPage(
    showBack: Boolean,
    onBack: () -> Unit,
    onOpenMenu: () -> Unit,
    onSwitchSymbol: (String) -> Unit,
    onSignIn: () -> Unit,
    onOpenNewOrder: (TradeEvent.OpenNewOrder) -> Unit,
    onOpenAlerts: (() -> Unit)? = null,
    viewModel: InstrumentViewModel = hiltViewModel<InstrumentViewModel>()
) {
    // Switch the view model to the pro chart view and load the chart's drawings.
    LaunchedEffect(viewModel) {
        // The effect is keyed on viewModel, so it reruns only when a different instance is passed,
        // not on every recomposition.
        viewModel.useProChartView()
        viewModel.loadDrawings()
    }

    // Reading LocalConfiguration makes a rotation recompose the page with the new layout flag and
    // padding.
    val landscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Landscape uses a small bottom padding; portrait leaves room for the pro chart bar.
    val bottomPadding = if (landscape) TxSpace.s5 else ProChartBarHeight + TxSpace.s7

    // ProChartContent receives the scaffold's host and the orientation flag.
    InstrumentPageScaffold(viewModel, onSignIn, bottomPadding, onOpenNewOrder, onSwitchSymbol) { host ->
        ProChartContent(
            viewModel,
            host,
            landscape,
            showBack,
            if (showBack) onBack else onOpenMenu,
            onSwitchSymbol,
            onOpenAlerts,
            onSignIn
        )
    }
}

private const val HEADER_DP = 60f
private val TOOLBAR_MIN_HEIGHT = 120.dp

/*
 * Renders the full-screen chart for one instrument: a top bar, the chart with a floating header,
 * drawing toolbar, data window, positions strip and long-press wheel, a trade panel and sheets.
 * Screen data comes from InstrumentViewModel flows. Local UI choices (crosshair, picker, open
 * sheet, indicator under edit, lot dialog, drawer, wheel point) live in remembered states. User
 * actions either call the view model or flip those states, and the next recomposition reads them
 * to decide what to show. The open sheet is a single ProChartSheet value, so opening one sheet
 * replaces the previous one; the indicator edit sheet and lot dialog are tracked separately and
 * can appear alongside it.
 */
/**
 * The view model supplies all screen state and receives every command. host.chartState is shared
 * chart state: the crosshair effect writes into it, and the toolbar and data window read from it.
 * symbolsViewModel is obtained on every call, but its flows are collected only while the symbols
 * sheet is open.
 */
@Composable
private fun ProChartContent(
    viewModel: InstrumentViewModel,
    host: InstrumentPageHost,
    landscape: Boolean,
    showBack: Boolean,
    onNavigation: () -> Unit,
    onSwitchSymbol: (String) -> Unit,
    onOpenAlerts: (() -> Unit)?,
    onSignIn: () -> Unit,
    symbolsViewModel: ChartSymbolsViewModel = hiltViewModel()
) {
    // Each flow is collected only while the lifecycle is at least STARTED, and every emission
    // recomposes whatever reads it.
    val pageState = viewModel.pageState.collectAsStateWithLifecycle()
    val page by pageState
    val quoteState = viewModel.quote.collectAsStateWithLifecycle()
    val chartModel by viewModel.chartModel.collectAsStateWithLifecycle()
    // The chosen lots feed only the lot card computed below.
    val chosenLots by viewModel.lots.collectAsStateWithLifecycle()
    // The indicator layout is looked up by id for taps, the indicators sheet and the edit sheet;
    // an id it does not know yields null and no sheet.
    val layout by viewModel.chartLayout.collectAsStateWithLifecycle()
    // A null controller hides the side toolbar and makes the objects sheet and the wheel's drawing
    // action do nothing.
    val drawings by viewModel.drawings.collectAsStateWithLifecycle()
    // Used only when an indicator is added from the indicators sheet.
    val resources = LocalResources.current

    // rememberSaveable keeps these flags across configuration changes, so the crosshair, picker
    // and open sheet survive a turn between portrait and landscape. The wheel point uses plain
    // remember and is lost on such a change.
    val crosshairOn = rememberSaveable { mutableStateOf(false) }
    val pickerOpen = rememberSaveable { mutableStateOf(false) }
    val sheet = rememberSaveable { mutableStateOf(ProChartSheet.NONE) }
    // The indicator being configured; null when none is being edited.
    val editIndicatorId = rememberSaveable { mutableStateOf<String?>(null) }
    // Custom lot entry dialog.
    val lotInput = rememberSaveable { mutableStateOf(false) }
    // The landscape positions list drawer, collapsed by default.
    val positionsOpen = rememberSaveable { mutableStateOf(false) }
    // The long-press tool wheel, at its touch point; null while closed.
    val wheelAt = remember { mutableStateOf<Offset?>(null) }
    FullScreenChartEffect(landscape)

    // Landscape signed out shows the chart alone, no empty strip.
    val showPositions = landscape && page.signedIn
    // Back closes the drawer before the chart screen.
    BackHandler(enabled = showPositions && positionsOpen.value) {
        // Enabled only while the drawer exists and is open, so in portrait or when signed out,
        // Back goes to the other handlers or to the screen.
        positionsOpen.value = false
    }

    // The chart's data-window readout follows the crosshair: arming the crosshair arms both.
    val dataWindow = crosshairOn.value
    // SideEffect runs after each committed composition, so the chart state receives the crosshair
    // flag only from compositions that were actually applied.
    SideEffect { host.chartState.crosshairMode = dataWindow }
    // Back dismisses the periodicity picker before the screen.
    BackHandler(enabled = pickerOpen.value) { pickerOpen.value = false }
    // Back leaves the crosshair while the picker is closed.
    BackHandler(enabled = crosshairOn.value && !pickerOpen.value) {
        // Because this handler is off while the picker is open, one Back with both active closes
        // only the picker; a second Back then clears the crosshair.
        crosshairOn.value = false
    }
    // Tool availability in the bar, the side toolbar and expansion all follow whether a drawing
    // controller exists.
    val toolbarShown = drawings != null
    // Without a controller this is always false, whatever the saved toolbar style; otherwise the
    // rules decide from that style and the orientation.
    val toolbarExpanded = toolbarShown && DrawingToolbarRules.expanded(
        page.view.drawingToolbar, landscape,
    )
    // The legend moves past an expanded drawing toolbar.
    val legendStart = if (toolbarExpanded) 40f else 0f
    // The chart's own legend steps aside while the data window shows.
    val model = remember(chartModel, dataWindow, legendStart) {
        // Rebuilt only when the chart model, the crosshair flag or the legend offset changes. For
        // example, with the crosshair on and the toolbar expanded, the legend is hidden and its
        // start is 40; with both off, the legend keeps the model's own flag and its start is 0.
        // The top is always 60, matching the 60 dp offset used by the toolbar and data window.
        chartModel.copy(
            display = chartModel.display.copy(
                legend = chartModel.display.legend && !dataWindow,
                legendTopDp = HEADER_DP,
                legendStartDp = legendStart
            )
        )
    }
    // Built fresh each composition from the adjusted model rather than the raw one, so the chart
    // and the data window apply the same legend settings.
    val inputs = NativeChartInputs(
        model = model,
        live = viewModel.chartLive,
        state = host.chartState,
        callbacks = viewModel.chartCallbacks
    )
    // The preset strip and custom ladder read the venue's volume rules.
    val volumeRules = remember(page.detail) { page.volumeRules }
    // Recomputed only when the lots, the default volume or the rules change. Its lots go to the
    // practice checks and its text seeds the lot dialog.
    val lotCard = remember(chosenLots, page.defaultVolume, volumeRules) {
        LotCard.state(chosenLots, page.defaultVolume, volumeRules)
    }
    // This one timeframe feeds the bar, the header and the wheel.
    val timeframe = page.chart.timeframe
    // The bar's picker and the wheel share this handler. The picker state is passed in so
    // timeframeChosen can act on it. The parameter shadows the outer timeframe inside the lambda.
    val onTimeframe: (Timeframe) -> Unit = { timeframe ->
        pickTimeframe(host, viewModel, pickerOpen, pageState, timeframe)
    }
    // The trade panel: docked below the chart in portrait, carried by the bar in landscape.
    val panel: @Composable (Modifier, Dp) -> Unit = { modifier, barHeight ->
        OneClickBar(lotCard, viewModel, lotInput, quoteState, pageState, modifier, barHeight)
    }
    // A practice run on this screen shows the trade panel for its Trade button.
    val practiceHere = practiceActiveOn(PracticeHost.CHART)
    // The bar's panelOpen flag reads only the view setting, so during a practice run the panel can
    // show while the bar reports it as closed.
    val panelShown = page.view.tradePanel || practiceHere
    // Converts the chart state's pixel pane bottom to dp for the toolbar height.
    val density = LocalDensity.current

    // The practice coach covers the whole chart screen, bar included.
    Box(Modifier.fillMaxSize()) {
    // The chart area takes the height left by weight(1f), so it shrinks when the closed-market
    // line or the docked panel appears below it.
    Column(Modifier.fillMaxSize().background(TxTheme.colors.bg)) {
        // Prices and high/low are always offered on this screen; tools depend on the drawing
        // controller.
        val barState = ProChartBarState(
            showBack = showBack,
            timeframe = timeframe,
            pickerOpen = pickerOpen.value,
            crosshairOn = crosshairOn.value,
            crosshairAvailable = true,
            indicatorsAvailable = true,
            objectsAvailable = toolbarShown,
            tradePanelOn = page.view.tradePanel,
        )
        // Opening the style settings first closes the picker. The drawings action ignores taps
        // when no controller exists.
        val barActions = ProChartBarActions(
            onNavigation = onNavigation,
            onTogglePicker = { pickerOpen.value = !pickerOpen.value },
            onTimeframe = onTimeframe,
            onSettings = {
                pickerOpen.value = false
                sheet.value = ProChartSheet.SETTINGS
            },
            onCrosshair = { crosshairOn.value = !crosshairOn.value },
            onIndicators = { sheet.value = ProChartSheet.INDICATORS },
            onObjects = {
                if (drawings != null) sheet.value = ProChartSheet.OBJECTS
            },
            onNewOrder = viewModel::newOrder,
            onInsights = host.onOpenInsights,
            onTradePanel = { toggleTradePanel(viewModel, pageState) }
        )
        // The bar's landscape tail; it clears while the timeframe picker is open.
        val barExtra: @Composable (RowScope.() -> Unit)? = if (landscape && !pickerOpen.value) {
            {
                // The tail is built only in landscape with the picker closed; otherwise the bar
                // gets null and shows no extra slot.
                ProChartTopBarActions(panelShown, panel, showPositions, positionsOpen, pageState)
            }
        } else null
        ProChartTopBar(
            state = barState,
            actions = barActions,
            middle = barExtra
        )

        // The chart area, with the title and tools floating over it.
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // A long press only records the touch point; the wheel further down reads that point
            // and opens. Setting the point is skipped while the picker is open.
            ChartHost(
                page = page,
                inputs = inputs,
                mode = ChartMode.FULLSCREEN,
                onRetry = viewModel::retryChart,
                modifier = Modifier.fillMaxSize(),
                drawings = drawings,
                // Disarmed while the periodicity picker is open.
                onChartTap = { at -> if (!pickerOpen.value) wheelAt.value = at },
                // Only a tap on a known indicator opens its edit sheet.
                onLegendTap = { id ->
                    if (layout.indicator(id) != null) {
                        // Setting the id is what opens the edit sheet below; a null id or one the
                        // layout does not know is ignored.
                        editIndicatorId.value = id
                    }
                }
            )

            // The drawing tools ride the chart's leading edge, sized to the room
            // between the header and the bottom of the main pane.
            drawings?.let { controller ->
                val mainBottom = with(density) { host.chartState.mainPaneBottomPx.toDp() }
                // Room is the main pane bottom minus the 60 dp header offset and S2, floored at
                // TOOLBAR_MIN_HEIGHT. A pane bottom of 400 dp gives 340 dp minus S2, and a pane
                // shorter than 60 dp plus S2 gets the floor instead of a negative height.
                val room = (mainBottom - 60.dp - TxSpace.s2).coerceAtLeast(TOOLBAR_MIN_HEIGHT)
                // The toolbar's crosshair toggle writes the same state as the bar's toggle, so the
                // two always agree. Its 60 dp top padding matches the legendTop of 60.
                DrawingSideToolbar(
                    controller = controller,
                    symbol = page.symbol,
                    crosshairOn = crosshairOn.value,
                    onCrosshairChange = { crosshairOn.value = it },
                    expanded = toolbarExpanded,
                    onExpandedChange = viewModel::setDrawingToolbar,
                    maxHeight = room,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(top = 60.dp)
                )
            }

            // The title floats over the candles.
            SymbolHeader(
                symbol = page.symbol,
                description = page.detail?.description,
                timeframe = timeframe,
                onClick = { sheet.value = ProChartSheet.SYMBOLS },
                modifier = Modifier.align(Alignment.TopStart).padding(TxSpace.s2),
                accountType = page.accountType,
                onInfo = { sheet.value = ProChartSheet.INFO }
            )

            // The data window sits below the header and past an expanded drawing toolbar.
            if (dataWindow) {
                // Composed after the header, so it draws above it in the Box. With legendStart at
                // 40, its start padding clears an expanded toolbar by the same amount the chart
                // legend moves.
                DataWindow(
                    model = model,
                    live = viewModel.chartLive,
                    state = host.chartState,
                    digits = page.digits,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(
                            start = TxSpace.s2 + legendStart.dp,
                            top = 60.dp + TxSpace.s3
                        )
                )
            }

            // Shown only in landscape when signed in. Once composed, the drawer's open flag drives
            // the strip, and a missing account currency is passed as an empty string.
            if (showPositions) {
                PositionsStrip(
                    visible = positionsOpen.value,
                    symbol = page.symbol,
                    positions = page.positions,
                    digits = page.digits,
                    currency = page.accountCurrency.orEmpty(),
                    onOpen = host.onOpenPosition,
                    onClose = viewModel::closePositionFromChart,
                    onHide = { positionsOpen.value = false },
                    modifier = Modifier.align(Alignment.CenterEnd)
                )
            }

            // The tool wheel on a long press; every action closes it.
            wheelAt.value?.let { at ->
                ProChartToolWheel(
                    tap = at,
                    current = timeframe,
                    onTimeframe = { pickWheelTimeframe(onTimeframe, wheelAt, it) },
                    tools = WheelToolActions(
                        onIndicators = {
                            wheelAt.value = null
                            sheet.value = ProChartSheet.INDICATORS
                        },
                        onCrosshair = {
                            wheelAt.value = null
                            crosshairOn.value = !crosshairOn.value
                        },
                        onSettings = {
                            wheelAt.value = null
                            sheet.value = ProChartSheet.SETTINGS
                        },
                        onObjects = if (drawings != null) {
                            {
                                // The wheel closes before the objects sheet opens. The OBJECTS
                                // branch checks the controller again, so if the controller is gone
                                // by then, nothing is drawn.
                                wheelAt.value = null
                                sheet.value = ProChartSheet.OBJECTS
                            }
                        } else null,
                        onSymbol = {
                            wheelAt.value = null
                            sheet.value = ProChartSheet.SYMBOLS
                        }
                    ),
                    onDismiss = { wheelAt.value = null }
                )
            }
        }
        // A closed market shows its next open; the tap opens the trading hours.
        if (!landscape && !page.marketOpen) {
            // Shown only in portrait. The tap sets INFO_HOURS, which the sheet branch maps to the
            // trading-hours focus.
            MarketClosedLine(
                nextOpenAtMs = page.session.nextOpenAt,
                onClick = { sheet.value = ProChartSheet.INFO_HOURS }
            )
        }

        // Portrait docks the trade panel; landscape carries it in the bar.
        if (!landscape && panelShown) {
            // The panel is laid out in the Column below the chart, so showing it takes height from
            // the chart area.
            panel(
                Modifier.fillMaxWidth(),
                // The bar height plus a 4 dp gap.
                ProChartBarHeight + 4.dp
            )
        }
    }
    // Composed after the Column in the same Box and sized with matchParentSize, so the coach draws
    // over the bar and the chart. One-tap trading counts only when signed in.
    PracticeCoach(
        host = PracticeHost.CHART,
        symbol = page.symbol,
        modifier = Modifier.matchParentSize(),
        checks = PracticeChecks(lots = lotCard.lots),
        oneTap = page.signedIn && page.settings.oneTapTrading
    )
    } // coach Box

    // The when covers every ProChartSheet value, and each sheet's dismiss resets the value to
    // NONE.
    when (sheet.value) {
        // The instrument info sheet; the market-closed line opens it on the trading hours.
        ProChartSheet.INFO, ProChartSheet.INFO_HOURS -> InstrumentInfoSheet(
            symbol = page.symbol,
            actions = InstrumentInfoActions(
                null,
                { viewModel.newOrder() },
                host.onOpenPosition,
                host.onOpenOrder,
                { host.onAddAlert() },
                onOpenAlerts,
                onSignIn
            ),
            onDismiss = { sheet.value = ProChartSheet.NONE },
            focus = if (sheet.value == ProChartSheet.INFO_HOURS) {
                // INFO_HOURS opens the same sheet as INFO but focused on the trading hours; plain
                // INFO opens it at the top.
                InstrumentInfoFocus.TRADING_HOURS
            } else {
                InstrumentInfoFocus.TOP
            }
        )
        ProChartSheet.NONE -> Unit
        ProChartSheet.SYMBOLS -> {
            // Collected only inside this branch, so symbolsViewModel's flows are subscribed to
            // only while the switcher is open.
            val favorites by symbolsViewModel.favorites.collectAsStateWithLifecycle()
            val instruments by symbolsViewModel.instruments.collectAsStateWithLifecycle()
            // The list is recomputed for each query from the current favorites and instruments. A
            // selection goes through symbolChosen together with the sheet state.
            SymbolSwitcherSheet(
                current = page.symbol,
                symbols = { query -> ChartSymbols.list(favorites, instruments, query) },
                onSelect = { symbol -> pickSymbol(onSwitchSymbol, sheet, pageState, symbol) },
                onDismiss = { sheet.value = ProChartSheet.NONE }
            )
        }
        // Opening an indicator closes this list and sets the edit id, so the edit sheet takes its
        // place.
        ProChartSheet.INDICATORS -> ProIndicatorsSheet(
            layout = layout,
            onAdd = { id -> addIndicatorType(viewModel, host, resources, sheet, editIndicatorId, id) },
            onEdit = { id ->
                sheet.value = ProChartSheet.NONE
                editIndicatorId.value = id
            },
            onRemove = viewModel::removeIndicator,
            onDismiss = { sheet.value = ProChartSheet.NONE }
        )
        // If the controller is null while OBJECTS is selected, this branch draws nothing and no
        // sheet appears.
        ProChartSheet.OBJECTS -> drawings?.let { controller ->
            DrawingToolsSheet(controller, page.symbol) { sheet.value = ProChartSheet.NONE }
        }
        // Some switches are inverted or derived from the view settings. Volume reads as on for any
        // mode other than OFF, and turning it on always picks OVERLAY. The legend switch is on
        // only when the legend shows outside crosshair-only mode. The trading switch is the
        // inverse of tradingHidden.
        ProChartSheet.SETTINGS -> ProChartSettingsSheet(
            ProChartSettings(
                page.chartType,
                page.view.volume != VolumeMode.OFF,
                page.view.display.legend && !page.view.display.legendOnCrosshair,
                page.view.display.askLine,
                !page.view.display.tradingHidden,
                page.view.display.gridMode,
                page.view.display.candleColors,
                page.view.tradeHistory,
                page.view.economicEvents,
                page.view.showDrawings
            ),
            ProChartSettingsActions(
                viewModel::selectChartType,
                { on ->
                    viewModel.setVolume(
                        if (on) VolumeMode.OVERLAY else VolumeMode.OFF
                    )
                },
                // Off keeps the legend for the crosshair only.
                { on ->
                    viewModel.setDisplay { it.copy(legend = true, legendOnCrosshair = !on) }
                },
                { on -> viewModel.setDisplay { it.copy(askLine = on) } },
                { on -> viewModel.setDisplay { it.copy(tradingHidden = !on) } },
                { mode -> viewModel.setDisplay { it.withGrid(mode) } },
                { colors -> viewModel.setDisplay { it.copy(candleColors = colors) } },
                viewModel::setTradeHistory,
                viewModel::setEconomicEvents,
                viewModel::setShowDrawings
            ),
            { sheet.value = ProChartSheet.NONE }
        )
    }

    // The indicator edit sheet and the custom lot dialog.
    editIndicatorId.value?.let { id ->
        layout.indicator(id)?.let { config ->
            ProIndicatorEditSheet(
                config = config,
                onChange = viewModel::updateIndicator,
                onRemove = {
                    removeIndicatorAndClear(viewModel, id, editIndicatorId)
                },
                onDismiss = { editIndicatorId.value = null }
            )
        }
    }
    // The dialog starts from the lot card's text and checks input against the venue's volume
    // rules. A confirmed value goes to lotEntered along with the dialog flag.
    if (lotInput.value) {
        LotInputDialog(
            initial = lotCard.text,
            rules = volumeRules,
            onDismiss = { lotInput.value = false },
            onApply = {
                setLotsFromInput(viewModel, lotInput, it)
            }
        )
    }
}

/*
 * These are private helpers for the Pro-Chart screen of an instrument page. Small read/write
 * functions unwrap Compose `State` holders and set the `MutableState` flags that decide which
 * picker, wheel, sheet, lot dialog or positions panel is visible. The pick handlers first reset
 * their own flag, which closes that UI, and then forward the choice to `InstrumentViewModel`, the
 * page host or a callback. Timeframe and symbol picks are compared with the current page state so
 * that choosing the current value is a no-op. Indicator additions turn the view model's
 * `AddResult` into edit mode or a localized message. `OneClickBar` and `ProChartTopBarActions`
 * build the trade bar and top bar from these pieces.
 */
/** Состояние страницы. */
private fun readPage(page: State<InstrumentPageState>): InstrumentPageState = page.value

/** Снимок котировки. */
private fun readQuote(quote: State<QuoteDto?>): QuoteDto? = quote.value

/** Модель графика. */
private fun readChartModel(chartModel: State<ChartModel>): ChartModel = chartModel.value

/** Выбранное число лотов ордера. */
private fun readChosenLots(chosenLots: State<BigDecimal?>): BigDecimal? = chosenLots.value

/** Текущая раскладка графика (индикаторы). */
private fun readLayout(layout: State<ChartLayoutData>): ChartLayoutData = layout.value

/** Текущий контроллер рисования. */
private fun readDrawings(drawings: State<DrawingController?>): DrawingController? = drawings.value

/** Включён ли режим перекрестия. */
private fun readCrosshairOn(crosshairOn: MutableState<Boolean>): Boolean = crosshairOn.value

/** Записать режим перекрестия. */
private fun writeCrosshairOn(crosshairOn: MutableState<Boolean>, value: Boolean) {
    // Writing the value triggers recomposition of every composable that read this state; the other
    // `write*` helpers below work the same way.
    crosshairOn.value = value
}

/** Открыт ли пикер таймфрейма Pro-Chart. */
private fun readPickerOpen(pickerOpen: MutableState<Boolean>): Boolean = pickerOpen.value

/** Записать состояние пикера таймфрейма Pro-Chart. */
private fun writePickerOpen(pickerOpen: MutableState<Boolean>, value: Boolean) {
    pickerOpen.value = value
}

/** Открытая шторка Pro-Chart. */
private fun readSheet(sheet: MutableState<ProChartSheet>): ProChartSheet = sheet.value

/** Записать открытую шторку Pro-Chart. */
private fun writeSheet(sheet: MutableState<ProChartSheet>, value: ProChartSheet) {
    sheet.value = value
}

/** id редактируемого индикатора (`null` — никакой). */
private fun readEditIndicatorId(editIndicatorId: MutableState<String?>): String? = editIndicatorId.value

/** Записать id редактируемого индикатора. */
private fun writeEditIndicatorId(editIndicatorId: MutableState<String?>, value: String?) {
    editIndicatorId.value = value
}

/** Открыт ли ввод лота Pro-Chart. */
private fun readLotInput(lotInput: MutableState<Boolean>): Boolean = lotInput.value

/** Записать состояние ввода лота Pro-Chart. */
private fun writeLotInput(lotInput: MutableState<Boolean>, value: Boolean) {
    lotInput.value = value
}

/** Развёрнута ли панель позиций верхней панели Pro-Chart. */
private fun readPositionsOpen(positionsOpen: MutableState<Boolean>): Boolean = positionsOpen.value

/** Записать раскрытие панели позиций Pro-Chart. */
private fun writePositionsOpen(positionsOpen: MutableState<Boolean>, value: Boolean) {
    positionsOpen.value = value
}

/** Координата колеса-выбора ТФ (`null` — колесо скрыто). */
private fun readWheelAt(wheelAt: MutableState<Offset?>): Offset? = wheelAt.value

/** Записать координату колеса-выбора ТФ. */
private fun writeWheelAt(wheelAt: MutableState<Offset?>, value: Offset?) {
    wheelAt.value = value
}

/** Выбрать ТФ из пикера; при смене ТФ уведомить состояние графика. */
private fun pickTimeframe(
    host: InstrumentPageHost,
    viewModel: InstrumentViewModel,
    pickerOpen: MutableState<Boolean>,
    page: State<InstrumentPageState>,
    option: Timeframe,
) {
    // The picker is closed before the comparison, so it closes even when the already active
    // timeframe is picked.
    writePickerOpen(pickerOpen, false)
    // The comparison reads page state before `selectTimeframe` runs, so `onTimeframeChanged` fires
    // only for a real change and before the view model switches. For example, picking the current
    // timeframe still calls `selectTimeframe` but skips the chart-state notification.
    if (option != readPage(page).chart.timeframe) host.chartState.onTimeframeChanged()
    viewModel.selectTimeframe(option)
}

/**
 * Maps page state onto `OneClickPanel`. One-tap mode needs both `signedIn` and the `oneTapTrading`
 * setting, and the buttons are disabled while `tradeBusy` is set. Callbacks are remembered with
 * `viewModel` or `lotInput` as keys, so they keep their identity across recompositions. Tapping
 * the lot sets the `lotInput` flag to open the input dialog instead of calling the view model.
 */
@Composable
private fun OneClickBar(
    lotCard: LotCardState,
    viewModel: InstrumentViewModel,
    lotInput: MutableState<Boolean>,
    quote: State<QuoteDto?>,
    page: State<InstrumentPageState>,
    modifier: Modifier,
    height: Dp,
) {
    OneClickPanel(
        quote = readQuote(quote),
        lots = lotCard,
        oneTapOn = readPage(page).signedIn && readPage(page).settings.oneTapTrading,
        enabled = !readPage(page).tradeBusy,
        onSell = remember(viewModel) { { viewModel.trade(OrderSide.SELL) } },
        onBuy = remember(viewModel) { { viewModel.trade(OrderSide.BUY) } },
        onStepLots = remember(viewModel) { viewModel::stepLots },
        onEditLots = remember(lotInput) { { writeLotInput(lotInput, true) } },
        modifier = modifier.coachMarkTarget("practice_trade_bar"),
        height = height,
    )
}

/** Переключить окно сделки Pro-Chart. */
private fun toggleTradePanel(viewModel: InstrumentViewModel, page: State<InstrumentPageState>) {
    // The new value is the negation of `view.tradePanel` as it stands in page state at call time.
    // The view model owns the flag, and this call only asks it to flip.
    viewModel.setTradePanel(!readPage(page).view.tradePanel)
}

/**
 * Содержимое верхней панели Pro-Chart: панель сделки (или распорка) и переключатель позиций.
 * Отдельная composable с явным `RowScope`, чтобы был доступен `weight`.
 */
@Composable
private fun RowScope.ProChartTopBarActions(
    panelShown: Boolean,
    panel: @Composable (Modifier, Dp) -> Unit,
    showPositions: Boolean,
    positionsOpen: MutableState<Boolean>,
    page: State<InstrumentPageState>,
) {
    // Both branches take `weight(1f)`, so the positions toggle stays pinned to the end of the row
    // whether or not the panel is shown.
    if (panelShown) {
        // The panel receives a weighted, horizontally padded modifier and the fixed
        // `ProChartBarHeight`, and it decides its own content.
        panel(Modifier.weight(1f).padding(horizontal = TxSpace.s3), ProChartBarHeight)
    } else {
        Spacer(Modifier.weight(1f))
    }
    if (showPositions) {
        // The count comes from `positions.size` in page state. The remembered toggle reads the
        // flag at call time, so it never acts on a stale value even though it is built only once
        // per `positionsOpen` holder.
        PositionsToggle(
            count = readPage(page).positions.size,
            open = readPositionsOpen(positionsOpen),
            onClick = remember(positionsOpen) { { writePositionsOpen(positionsOpen, !readPositionsOpen(positionsOpen)) } },
        )
    }
}

/** Выбрать ТФ из колеса и спрятать его. */
private fun pickWheelTimeframe(
    onTimeframe: (Timeframe) -> Unit,
    wheelAt: MutableState<Offset?>,
    option: Timeframe,
) {
    // A `null` offset hides the wheel; it is cleared before the callback, so the wheel is gone
    // whatever `onTimeframe` does with the choice.
    writeWheelAt(wheelAt, null)
    onTimeframe(option)
}

private fun readFavorites(favorites: State<List<String>>): List<String> = favorites.value

private fun readInstruments(instruments: State<List<InstrumentListItemDto>>): List<InstrumentListItemDto> = instruments.value

/** Выбрать инструмент шторки: закрыть лист и, если это действительно другой символ, перейти. */
private fun pickSymbol(
    onSwitchSymbol: (String) -> Unit,
    sheet: MutableState<ProChartSheet>,
    page: State<InstrumentPageState>,
    symbol: String,
) {
    // The sheet closes on every pick, including a pick of the instrument already shown.
    writeSheet(sheet, ProChartSheet.NONE)
    // The navigation callback runs only when the symbol differs from `page.symbol`. For example,
    // picking the open instrument just dismisses the sheet.
    if (symbol != readPage(page).symbol) onSwitchSymbol(symbol)
}

/** Добавить индикатор и открыть его редактирование; при отказе — сообщить причину. */
private fun addIndicatorType(
    viewModel: InstrumentViewModel,
    host: InstrumentPageHost,
    resources: Resources,
    sheet: MutableState<ProChartSheet>,
    editIndicatorId: MutableState<String?>,
    type: String,
) {
    // On `Added` the sheet closes and the new indicator id becomes the edit target, which opens
    // its editor. On either limit result the sheet stays open and the host shows the matching
    // localized message. `UnknownType` changes nothing, and the sheet stays as it was.
    when (val result = viewModel.addIndicator(type)) {
        is ChartLayoutRules.AddResult.Added -> {
            writeSheet(sheet, ProChartSheet.NONE)
            writeEditIndicatorId(editIndicatorId, result.id)
        }
        // The string is resolved from `resources` at call time, so the message follows the current
        // locale.
        ChartLayoutRules.AddResult.TotalLimit -> host.showMessage(
            TradeMessage.Plain(resources.getString(R.string.trade_indicators_limit)),
        )
        ChartLayoutRules.AddResult.PaneLimit -> host.showMessage(
            TradeMessage.Plain(resources.getString(R.string.trade_indicators_pane_limit)),
        )
        ChartLayoutRules.AddResult.UnknownType -> Unit
    }
}

/** Убрать индикатор и сбросить его редактирование. */
private fun removeIndicatorAndClear(
    viewModel: InstrumentViewModel,
    id: String,
    editIndicatorId: MutableState<String?>,
) {
    // The edit target is cleared before the indicator is removed, so the editor is not left open
    // on the removed id.
    writeEditIndicatorId(editIndicatorId, null)
    viewModel.removeIndicator(id)
}

/** Применить лот из диалога ввода и закрыть диалог. */
private fun setLotsFromInput(
    viewModel: InstrumentViewModel,
    lotInput: MutableState<Boolean>,
    lots: BigDecimal,
) {
    // The dialog flag is reset first; the view model then receives the lots exactly as they came
    // from the dialog.
    writeLotInput(lotInput, false)
    viewModel.setLots(lots)
}

/*
 * Draws a small translucent panel for a pro chart that shows the time and value rows of the bar
 * under the crosshair. DataWindow collects localized labels, reads the bar and indicator revision
 * counters from ChartLive and the crosshair from ChartState, and passes them to DataWindowRows.of
 * inside remember. When that call returns null, nothing is drawn. Otherwise a fixed-width column
 * lists the time and then the label and value pairs.
 */
/** Ширина окна данных. */
private val DATA_WINDOW_WIDTH = 128.dp

/** Окно данных под перекрестием: время и строки значений для бара под курсором. */
@Composable
private fun DataWindow(
    model: ChartModel,
    live: ChartLive,
    state: ChartState,
    digits: Int,
    modifier: Modifier = Modifier,
) {
    val colors = TxTheme.colors
    // Подписи строк собираются здесь и передаются в расчёт строк.
    val labels = DataLabels(
        open = stringResource(R.string.trade_pro_chart_data_open),
        high = stringResource(R.string.trade_pro_chart_data_high),
        low = stringResource(R.string.trade_pro_chart_data_low),
        close = stringResource(R.string.trade_pro_chart_data_close),
        volume = stringResource(R.string.trade_pro_chart_data_volume),
    )
    // The two revisions serve only as remember keys, so the rows are rebuilt when live data
    // changes even if the same model instance is passed again.
    val revision = live.barsRevision
    val indicatorRevision = live.indicatorRevision
    // Строки пересчитываются при смене модели, ревизий, перекрестия, точности или подписей.
    val window = remember(model, revision, indicatorRevision, state.crosshair, digits, labels) {
        // A missing crosshair passes a null bar index, and a null result hits the elvis return, so
        // the composable emits no UI.
        DataWindowRows.of(model, state.crosshair?.barIndex, digits, labels)
    } ?: return
    // The clip comes before the background so the 0.92 alpha fill keeps the rounded corners, and
    // the border uses the same shape to line up with them.
    Column(
        modifier = modifier
            .width(DATA_WINDOW_WIDTH)
            .clip(RoundedCornerShape(TxRadius.s))
            .background(colors.surface1.copy(alpha = 0.92f))
            .border(1.dp, colors.stroke2, RoundedCornerShape(TxRadius.s))
            .padding(horizontal = TxSpace.s3, vertical = TxSpace.s2),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = window.time,
            color = colors.textSecondary,
            style = TxType.labelS,
        )
        // Each entry is destructured into a label and a value and becomes one row, in the order
        // DataWindowRows gives them.
        for ((label, value) in window.values) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the label take whatever width the value leaves, so a long label
                // is cut with an ellipsis and the single-line value is never squeezed.
                Text(
                    text = label,
                    color = colors.textTertiary,
                    style = TxType.bodyS,
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = value,
                    color = colors.textPrimary,
                    style = TxType.numS,
                    textAlign = TextAlign.End,
                    maxLines = 1,
                )
            }
        }
    }
}
