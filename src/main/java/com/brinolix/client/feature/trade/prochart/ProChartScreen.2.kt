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
package com.brinolix.client.feature.trade.prochart

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinolix.client.core.chart.ChartMode
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.drawing.DrawingSideToolbar
import com.brinolix.client.core.chart.drawing.DrawingToolsSheet
import com.brinolix.client.core.chart.gridMode
import com.brinolix.client.core.chart.withGrid
import com.brinolix.client.core.designsystem.theme.TxSpace
import com.brinolix.client.core.designsystem.theme.TxTheme
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.feature.trade.instrument.InstrumentPageHost
import com.brinolix.client.feature.trade.instrument.InstrumentViewModel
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
    onOpenAlerts: () -> Unit,
    onSignIn: () -> Unit,
    symbolsViewModel: ChartSymbolsViewModel = hiltViewModel()
) {
    // Each flow is collected only while the lifecycle is at least STARTED, and every emission
    // recomposes whatever reads it.
    val page by viewModel.pageState.collectAsStateWithLifecycle()
    val quote by viewModel.quote.collectAsStateWithLifecycle()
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
    SideEffect { host.chartState.setCrosshairMode(dataWindow) }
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
                legendTop = 60f,
                legendStart = legendStart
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
        timeframeChosen(host, viewModel, pickerOpen, page, timeframe)
    }
    // The trade panel: docked below the chart in portrait, carried by the bar in landscape.
    val panel: @Composable (Modifier, Dp) -> Unit = { modifier, barHeight ->
        chartPanel(lotCard, viewModel, lotInput, quote, page, modifier, barHeight)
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
            backButton = showBack,
            timeframe = timeframe,
            timeframeOpen = pickerOpen.value,
            crosshairOn = crosshairOn.value,
            pricesAvailable = true,
            highLowAvailable = true,
            toolsAvailable = toolbarShown,
            panelOpen = page.view.tradePanel,
        )
        // Opening the style settings first closes the picker. The drawings action ignores taps
        // when no controller exists.
        val barActions = ProChartBarActions(
            onBack = onNavigation,
            onTimeframe = { pickerOpen.value = !pickerOpen.value },
            onPickTimeframe = onTimeframe,
            onStyle = {
                pickerOpen.value = false
                sheet.value = ProChartSheet.SETTINGS
            },
            onCrosshair = { crosshairOn.value = !crosshairOn.value },
            onIndicators = { sheet.value = ProChartSheet.INDICATORS },
            onDrawings = {
                if (drawings != null) sheet.value = ProChartSheet.OBJECTS
            },
            onOrder = viewModel::newOrder,
            onPanel = { barExtraAction(viewModel, page) }
        )
        // The bar's landscape tail; it clears while the timeframe picker is open.
        val barExtra: @Composable (RowScope.() -> Unit)? = if (landscape && !pickerOpen.value) {
            {
                // The tail is built only in landscape with the picker closed; otherwise the bar
                // gets null and shows no extra slot.
                topBarExtras(panelShown, panel, showPositions, positionsOpen, page)
            }
        } else null
        ProChartTopBar(
            state = barState,
            actions = barActions,
            extra = barExtra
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
                onLongPress = { at -> if (!pickerOpen.value) wheelAt.value = at },
                // Only a tap on a known indicator opens its edit sheet.
                onIndicatorTap = { id ->
                    if (id != null && layout.indicator(id) != null) {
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
                val room = (mainBottom - 60.dp - TxSpace.S2).coerceAtLeast(TOOLBAR_MIN_HEIGHT)
                // The toolbar's crosshair toggle writes the same state as the bar's toggle, so the
                // two always agree. Its 60 dp top padding matches the legendTop of 60.
                DrawingSideToolbar(
                    controller = controller,
                    symbol = page.symbol,
                    crosshairOn = crosshairOn.value,
                    onCrosshair = { crosshairOn.value = it },
                    expanded = toolbarExpanded,
                    onToggleStyle = viewModel::setDrawingToolbar,
                    maxStripHeight = room,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(top = 60.dp)
                )
            }

            // The title floats over the candles.
            SymbolHeader(
                symbol = page.symbol,
                description = page.detail?.description,
                period = timeframe,
                onTitle = { sheet.value = ProChartSheet.SYMBOLS },
                modifier = Modifier.align(Alignment.TopStart).padding(TxSpace.S2),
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
                    chartLive = viewModel.chartLive,
                    state = host.chartState,
                    digits = page.digits,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(
                            start = TxSpace.S2 + legendStart.dp,
                            top = 60.dp + TxSpace.S3
                        )
                )
            }

            // Shown only in landscape when signed in. Once composed, the drawer's open flag drives
            // the strip, and a missing account currency is passed as an empty string.
            if (showPositions) {
                PositionsStrip(
                    open = positionsOpen.value,
                    symbol = page.symbol,
                    positions = page.positions,
                    digits = page.digits,
                    currency = page.accountCurrency.orEmpty(),
                    onOpenPosition = host.onOpenPosition,
                    onClosePosition = viewModel::closePositionFromChart,
                    onDismiss = { positionsOpen.value = false },
                    modifier = Modifier.align(Alignment.CenterEnd)
                )
            }

            // The tool wheel on a long press; every action closes it.
            wheelAt.value?.let { at ->
                ProChartToolWheel(
                    at = at,
                    timeframe = timeframe,
                    onTimeframe = { wheelTimeframeChosen(onTimeframe, wheelAt, it) },
                    actions = WheelToolActions(
                        onIndicators = {
                            wheelAt.value = null
                            sheet.value = ProChartSheet.INDICATORS
                        },
                        onCrosshair = {
                            wheelAt.value = null
                            crosshairOn.value = !crosshairOn.value
                        },
                        onChartType = {
                            wheelAt.value = null
                            sheet.value = ProChartSheet.SETTINGS
                        },
                        onDrawings = if (drawings != null) {
                            {
                                // The wheel closes before the objects sheet opens. The OBJECTS
                                // branch checks the controller again, so if the controller is gone
                                // by then, nothing is drawn.
                                wheelAt.value = null
                                sheet.value = ProChartSheet.OBJECTS
                            }
                        } else null,
                        onSymbolInfo = {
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
                nextOpenAt = page.session.nextOpenAt,
                onHours = { sheet.value = ProChartSheet.INFO_HOURS }
            )
        }

        // Portrait docks the trade panel; landscape carries it in the bar.
        if (!landscape && panelShown) {
            // The panel is laid out in the Column below the chart, so showing it takes height from
            // the chart area.
            panel(
                Modifier.fillMaxWidth(),
                // The bar height plus a 4 dp gap.
                proChartBarHeight + 4.dp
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
        oneTapTrading = page.signedIn && page.settings.oneTapTrading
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
                onSelect = { symbol -> symbolChosen(onSwitchSymbol, sheet, page, symbol) },
                onDismiss = { sheet.value = ProChartSheet.NONE }
            )
        }
        // Opening an indicator closes this list and sets the edit id, so the edit sheet takes its
        // place.
        ProChartSheet.INDICATORS -> ProIndicatorsSheet(
            indicators = layout,
            onAdd = { id -> indicatorsAdded(viewModel, host, resources, sheet, editIndicatorId, id) },
            onOpen = { id ->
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
                onUpdate = viewModel::updateIndicator,
                onIndicatorChange = {
                    indicatorEdited(viewModel, id, editIndicatorId)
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
            onConfirm = {
                lotEntered(viewModel, lotInput, it)
            }
        )
    }
}
