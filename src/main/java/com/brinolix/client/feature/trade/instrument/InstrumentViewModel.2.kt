/*
 * Builds the state of the instrument screen for one symbol and handles the chart's callbacks.
 * Detail, quotes, portfolio, alerts, trading preferences and chart data are combined into a single
 * pageState, and chartModel is derived from it. Chart-trading interactions go to
 * ChartTradingController and chart extras go to ChartExtrasController. Both controllers read
 * shared mutable fields (lastQuote, historyMarkers, pageState.value) through lambdas at call time,
 * so they always see the newest values. The init block restores the stored timeframe before
 * loading candles and keeps the quote re-published. One-off UI events leave through a buffered
 * channel.
 */
package com.brinolix.client.feature.trade.instrument

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.DragFeedback
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ws.ConnectionState
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.trade.data.ChartDrawingStore
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.ChartLayoutRepository
import com.brinolix.client.feature.trade.data.FavoritesRepository
import com.brinolix.client.feature.trade.data.InsightsSource
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.ConfirmContext
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasController
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasTexts
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingController
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingTexts
import com.brinolix.client.feature.trade.instrument.trading.OverlayVisibility
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.order.TradeTapHandler
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.util.LinkedHashSet
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Kotlin initialises properties top to bottom. The lambdas handed to the controllers therefore
 * defer every read of pageState, detail or historyMarkers until they are called, instead of
 * capturing values at construction. The init block runs after both controllers exist, but before
 * chosenLots, aboveDefaultAsk, marginRiskAsk and drawings are initialised.
 */
@HiltViewModel
class InstrumentViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    private val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
    private val favorites: FavoritesRepository,
    private val alerts: PriceAlertRepository,
    private val preferences: TradePreferencesStore,
    private val tapHandler: TradeTapHandler,
    private val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
    private val settings: TradingSettingsRepository,
    private val clientSettings: ClientSettingsRepository,
    private val chartViews: ChartViewStore,
    sessionRepository: SessionRepository,
    private val realtime: RealtimeClient,
    private val chartTexts: ChartTradingTexts,
    private val layouts: ChartLayoutRepository,
    private val drawingStore: ChartDrawingStore,
    @ApplicationContext context: Context,
    private val insights: InsightsSource,
    private val extrasTexts: ChartExtrasTexts,
) : ViewModel() {

    companion object {
        /** Length of one bar of [timeframe] in milliseconds; a month counts as 31 days. */
        fun barDurationMs(timeframe: Timeframe): Long = when (timeframe) {
            // Each minute timeframe is its minute count × 60_000, so M15 = 15 × 60_000 = 900_000.
            Timeframe.M1 -> 60_000L
            Timeframe.M5 -> 300_000L
            Timeframe.M15 -> 900_000L
            Timeframe.M30 -> 1_800_000L
            Timeframe.H1 -> 3_600_000L
            Timeframe.H4 -> 14_400_000L
            Timeframe.D1 -> 86_400_000L
            // One week is 7 × 86_400_000 = 604_800_000.
            Timeframe.W1 -> 604_800_000L
            // 31 × 86_400_000 = 2_678_400_000, which is the longest calendar month, so shorter
            // months are overstated.
            Timeframe.MN1 -> 2_678_400_000L
        }
    }

    /** The instrument symbol from the navigation arguments, upper-cased. */
    val symbol: String = checkNotNull(savedStateHandle.get<String>("symbol")) { "No symbol argument" }.uppercase()

    /** Live chart data shared by the indicator engine and the chart controllers. */
    private val chartLive = ChartLive()

    /** Indicator engine for the chart. */
    private val indicators = ChartIndicators(viewModelScope, chartLive)

    /** Localised indicator-label parts, resolved once from the app resources. */
    private val indicatorLabels = IndicatorLabels.from(context.resources)

    /** The active chart layout. */
    private val chartLayout: StateFlow<ChartLayoutData> = layouts.layout

    /** The instrument detail and its load error, kept apart from the chart state. */
    private val detail = MutableStateFlow<Pair<InstrumentDetailDto?, TradeError?>>(null to null)
    /** Chart data and timeframe, combined into [pageState]. */
    private val chart = MutableStateFlow(ChartDataState())

    /** Chart type shown on screen, seeded from the stored preference. */
    private val localChartType = MutableStateFlow<ChartType?>(null)

    /** How bar times are shown; UTC by default. */
    private val hoursMode = MutableStateFlow(HoursMode.UTC)

    /** Latest quote for this symbol, read by the chart-trading controller. */
    private var lastQuote: QuoteDto? = null

    /** First and last visible chart time, as last reported by the chart. */
    private var visibleFromMs: Long = 0L
    /**
     * Both values stay 0 until onVisibleRangeChanged first reports a range.
     */
    private var visibleToMs: Long = 0L

    /** Whether a close-all is in flight. */
    private val closingAll = MutableStateFlow(false)

    /** The active trading account id. */
    private val accountId = accounts.activeAccountId

    /** Whether the Pro chart view is showing; on when a "back" argument is present. */
    private val proChartView = MutableStateFlow(savedStateHandle.contains("back"))

    /** Chart-view settings: the Pro settings while the Pro view shows. */
    private val chartView: Flow<ChartViewSettings> = combine(
        chartViews.settings,
        chartViews.proSettings,
        proChartView,
    ) { base, pro, isPro -> if (isPro) pro ?: base else base }
        .distinctUntilChanged()

    /**
     * A buffered channel makes trySend return without suspending, so callers on the chart thread
     * never block. If the buffer is full the event is dropped. receiveAsFlow hands each event to
     * exactly one collector.
     */
    private val _events = Channel<TradeEvent>(Channel.BUFFERED)
    val events: Flow<TradeEvent> = _events.receiveAsFlow()
    /**
     * Starts true and afterwards mirrors the realtime client: true only while the state is
     * ConnectionState.Connected.
     */
    private var connected = true

    private val inFlight: MutableSet<String> = LinkedHashSet()
    /**
     * Written by the chartExtras callback and read by chartTrading through its last lambda, so the
     * extras' trade-history markers can appear among the trading overlays.
     */
    private var historyMarkers: List<com.brinolix.client.core.chart.overlay.MarkerOverlay> = emptyList()

    // region quotes

    /** Live quote for this symbol, seeded with the cached value. */
    private val quote: StateFlow<QuoteDto?> =
        quotes.watch(setOf(symbol)).map { it[symbol] }
            .onStart { emit(quotes.quotes.value[symbol]) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), quotes.quotes.value[symbol])

    /** The market session of the live quote. */
    private val session = quote
        .map {
            // The order of the branches decides the result. A missing quote or a missing bid or
            // ask counts as LIVE. CLOSED needs both a lastPrice and isMarketCloseQuote being true.
            // Any other case falls to POST_CLOSE, so a quote with bid and ask but no lastPrice is
            // POST_CLOSE.
            when {
                it == null -> QuoteSession.LIVE
                it.bidPrice == null || it.askPrice == null -> QuoteSession.LIVE
                it.lastPrice != null && isMarketCloseQuote(it, it.lastPrice) -> QuoteSession.CLOSED
                else -> QuoteSession.POST_CLOSE
            }
        }
        .distinctUntilChanged()

    // endregion

    /** The portfolio slice of the page, derived from the live account. */
    private val portfolio: Flow<PortfolioPart> = accounts.live
        .map { PortfolioPart(it, symbol) }
        .distinctUntilChanged()

    /** Detail, favourite flag, sign-in, hours mode and quote session folded into the page state. */
    private val base: Flow<InstrumentPageState> = combine(
        detail,
        favorites.favorites.map { symbol in it },
        sessionRepository.isSignedIn,
        hoursMode,
        session,
    ) { (dto, error), favorite, signedIn, mode, quoteSession ->
        InstrumentPageState(symbol, signedIn, dto, error, favorite, hoursMode = mode, session = quoteSession)
    }

    /** Trading preferences, busy flag, default volume, close-all flag and whether the account can trade. */
    private val tradingFlow: Flow<TradingPart> = combine(
        settings.preferences,
        tapHandler.busySymbols,
        accounts.live.map { it.account },
        closingAll,
    ) { prefs, busy, account, closing ->
        TradingPart(prefs, symbol in busy, prefs.defaultVolumeFor(account), closing, account?.canTrade ?: true)
    }.distinctUntilChanged()

    /**
     * Rebuilt when the chart data, the local chart type or the view settings change. The two
     * StateFlow inputs already drop equal values, and chartView is distinct-filtered.
     */
    private val chartPart: Flow<ChartPart> = combine(chart, localChartType, chartView) { data, type, view ->
        ChartPart(data, type, view)
    }

    /**
     * combine emits only after all five sources have emitted at least once. Until then collectors
     * see the bare InstrumentPageState(symbol). The upstream stops five seconds after the last
     * collector leaves.
     */
    val pageState: StateFlow<InstrumentPageState> = combine(
        base,
        chartPart,
        portfolio,
        alerts.activeFor(symbol),
        tradingFlow,
    ) { page, chartSlice, portfolioSlice, activeAlerts, tradingSlice ->
        page.with(chartSlice, portfolioSlice, activeAlerts, tradingSlice)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), InstrumentPageState(symbol))

    /**
     * The initial value is built from a bare page state and the current layout, so the chart has a
     * model before the combined flow first emits.
     */
    val chartModel: StateFlow<ChartModel> = combine(pageState, layouts.layout, ::chartModelOf)
        .distinctUntilChanged()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5_000),
            chartModelOf(InstrumentPageState(symbol), layouts.layout.value),
        )

    /**
     * Started eagerly so that .value is current whenever the confirm lambda reads it
     * synchronously. Until the preference emits it is true.
     */
    private val chartTradeConfirmation: StateFlow<Boolean> =
        preferences.chartTradeConfirmation.stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * The chart-trading half — lines, drags, confirmations, event firing, object taps/actions — owned by
     * [ChartTradingController]. The VM hands it the instrument, the last quote and the page overlays.
     */
    private val chartTrading = ChartTradingController(
        viewModelScope,
        symbol,
        chartLive,
        accounts,
        trading,
        alerts,
        chartTexts,
        { detail.value.first },
        { lastQuote },
        {
            // Reads the current pageState snapshot each time overlays are built. Positions are
            // always shown, while pending orders and alerts follow the user's settings.
            val prefs = pageState.value.settings
            OverlayVisibility(
                showPendingOrders = prefs.showPendingOrdersOnChart,
                showPriceAlerts = prefs.showPriceAlertsOnChart,
                showPositions = true,
                tradingHidden = pageState.value.view.display.tradingHidden,
            )
        },
        ::publishQuote,
        { event -> _events.trySend(event) },
        {
            // settings.current() is read on every confirmation check, so changes to one-tap or
            // quick-closing apply to the next trade without re-creating the controller.
            val prefs = settings.current()
            ConfirmContext(
                prefs.oneTapTrading,
                prefs.quickClosing,
                chartConfirmation = chartTradeConfirmation.value,
            )
        },
        { historyMarkers },
    )

    /**
     * The non-trading chart extras, owned by [ChartExtrasController]; it reports trade-history markers
     * back, which the chart-trading overlays then show.
     */
    private val chartExtras = ChartExtrasController(
        viewModelScope,
        symbol,
        chartLive,
        accounts,
        trading,
        insights,
        extrasTexts,
        { detail.value.first },
        detail.map { it.first },
        chartView.map { it.extras },
        { markers ->
            historyMarkers = markers
            // Re-publishing right after storing the markers makes the trading overlays pick up the
            // new list. Without it the markers would wait for the next quote or account change.
            chartTrading.publish()
        },
    )

    /**
     * Entry points the chart view calls. Older-data requests go to loadOlder, range changes go to
     * the extras, and every object, line-drag and confirm-chip gesture goes to chartTrading.
     */
    val chartCallbacks: ChartCallbacks = object : ChartCallbacks {
        override fun onNeedOlder() {
            loadOlder()
        }

        // The range is stored here and also forwarded, so the extras controller can work against
        // the visible window.
        override fun onVisibleRangeChanged(fromMs: Long, toMs: Long) {
            visibleFromMs = fromMs
            visibleToMs = toMs
            chartExtras.onVisibleRange(fromMs, toMs)
        }

        override fun onObjectTap(id: String) {
            chartTrading.onObjectTap(id)
        }

        override fun onObjectAction(id: String, action: ObjectAction) {
            chartTrading.onObjectAction(id, action)
        }

        // Returns the controller's feedback synchronously, so the drag handling stays on the
        // caller's thread.
        override fun onLineDrag(id: String, price: Double): DragFeedback =
            chartTrading.onLineDrag(id, price)

        override fun onLineDragEnd(id: String, price: Double) {
            chartTrading.onLineDragEnd(id, price)
        }

        override fun onLineDragCancel(id: String) {
            chartTrading.onLineDragCancel(id)
        }

        override fun onConfirmChip(id: String, confirmed: Boolean) {
            chartTrading.onConfirmChip(id, confirmed)
        }

        // Map plus keeps existing keys and overwrites those present in weights. For example,
        // {main=0.7, rsi=0.3} + {rsi=0.4} gives {main=0.7, rsi=0.4}.
        override fun onPaneWeights(weights: Map<String, Float>) {
            layouts.update { it.copy(paneWeights = it.paneWeights + weights) }
        }

        // Uses the same non-suspending send as the controller's events, so a full buffer drops the
        // tap.
        override fun onPlus(price: Double) {
            _events.trySend(TradeEvent.ChartPlus(price))
        }
    }

    init {
        viewModelScope.launch { settings.refresh() }
        viewModelScope.launch { preferences.setLastChartSymbol(symbol) }
        viewModelScope.launch {
            // collectLatest re-publishes the trading overlays on every change of the active
            // account. It also fires for the account's first value.
            accountId.collectLatest { chartTrading.publish() }
        }
        // Restore the stored timeframe and chart type, then load the candles.
        viewModelScope.launch {
            // first() suspends until the stored preference emits, and null falls back to the
            // default. The chart type and timeframe are set before loadCandles so the load uses
            // the restored timeframe.
            val timeframe = preferences.chartTimeframe.first() ?: ChartDataState.DEFAULT_TIMEFRAME
            localChartType.value = preferences.chartType.first()
            chart.update { it.copy(timeframe = timeframe) }
            loadCandles(timeframe)
        }
        viewModelScope.launch {
            // Keeps lastQuote, which the controller reads through its lambda, equal to the cached
            // quote. Identical consecutive quotes are skipped before publishing.
            quotes.quotes.map { it[symbol] }
                .distinctUntilChanged()
                .collect {
                    lastQuote = it
                    publishQuote()
                }
        }
        viewModelScope.launch {
            realtime.state.collect { connected = it == ConnectionState.Connected }
        }
        // Re-publish the quote every five seconds.
        viewModelScope.launch {
            // delay is cancellable, so the loop ends when viewModelScope is cancelled. Each pass
            // re-publishes even when no new quote arrived.
            while (true) {
                delay(5_000L)
                publishQuote()
            }
        }
        viewModelScope.launch {
            // Re-publishes when the loaded instrument detail changes, for example when it first
            // arrives. Lines that depend on the instrument can then be drawn.
            detail.map { it.first }
                .distinctUntilChanged()
                .collect { chartTrading.publish() }
        }
    }

    /**
     * Starts null, and lots exposes it as a read-only StateFlow.
     */
    private val chosenLots = MutableStateFlow<BigDecimal?>(null)
    val lots: StateFlow<BigDecimal?> = chosenLots

    /**
     * Starts null and is exposed read-only through aboveDefaultAsk.
     */
    private val _aboveDefaultAsk = MutableStateFlow<AboveDefaultAsk?>(null)
    val aboveDefaultAsk: StateFlow<AboveDefaultAsk?> = _aboveDefaultAsk

    /**
     * Starts null and is exposed read-only through marginRiskAsk.
     */
    private val _marginRiskAsk = MutableStateFlow<MarginRiskAsk?>(null)
    val marginRiskAsk: StateFlow<MarginRiskAsk?> = _marginRiskAsk

    /**
     * Starts null and is exposed read-only, so collectors must handle the absent controller.
     */
    private val _drawings = MutableStateFlow<DrawingController?>(null)
    val drawings: StateFlow<DrawingController?> = _drawings
}
