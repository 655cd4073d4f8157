/*
 * Builds the state of the instrument screen for one symbol and handles the chart's callbacks.
 * Detail, quotes, portfolio, alerts, trading preferences and chart data are combined into a single
 * pageState, and chartModel is derived from it. Chart-trading interactions go to
 * ChartTradingController and chart extras go to ChartExtrasController. Both controllers read
 * shared mutable fields (lastQuote, historyMarkers, pageState.value) through lambdas at call time,
 * so they always see the newest values. The init block restores the stored timeframe before
 * loading candles and keeps the quote re-published. One-off UI events leave through a buffered
 * channel.
 *
 * Quotes enter through onQuote, which tracks tick arrival, refetches the detail when the market
 * opens or closes, and feeds the bid into the current BarSeries. Every series change is then
 * pushed to chartLive as a revision and to the indicators as a SeriesChange. loadCandles replaces
 * the series wholesale, cancelling the chart and older-bar jobs first; loadOlder pages history
 * backwards. The bar refreshes, resync and correctClosedBar, follow the same path: each fetches
 * candles, then upserts them into the series only if that series object is still the one in
 * chart. onForeground chooses between a resync and a full reload, based on how long the page was
 * away.
 *
 * The user's chart choices go to preferences, the client settings repository and the chart view
 * store, each write launched on viewModelScope. The proChartView flag picks which saved view (pro
 * or regular) receives display, volume and favorite edits, so those edits follow the last
 * useProChartView call. Trading overlays refresh only while some caller collects
 * runChartOverlays.
 *
 * Trading: lot sizing, one-tap buy and sell with two confirmation steps, pending and new orders,
 * chart indicators, and the drawings layer. A tap reads the current page state and chosen lots,
 * asks the tap handler for an outcome, and turns it into a margin-risk or above-default question,
 * a ticket, or a one-off event. Confirming a question clears it and repeats the tap with that risk
 * accepted. Drawings load once and stay linked both ways to the shared chart layout and the
 * show-drawings preference until the ViewModel is cleared. Price-alert deletion, close-all and
 * swipe close / cancel report every outcome as a one-shot TradeEvent; close-all is serialized by
 * the closingAll flag, and swipes share the inFlight id set, so a repeated swipe on the same id is
 * dropped until its call returns.
 */
package com.brinolix.client.feature.trade.instrument

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.DisplayOptions
import com.brinolix.client.core.chart.DragFeedback
import com.brinolix.client.core.chart.HistoryState
import com.brinolix.client.core.chart.LiveQuote
import com.brinolix.client.core.chart.MarkerStyle
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.chartmath.indicators.IndicatorConfig
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.SeriesChange
import com.brinolix.client.core.chartmath.series.toBar
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.CloseAllPositionsRequest
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.trade.data.ChartDrawingStore
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.ChartLayoutRepository
import com.brinolix.client.feature.trade.data.ChartLayoutRules
import com.brinolix.client.feature.trade.data.FavoritesRepository
import com.brinolix.client.feature.trade.data.InsightsSource
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.data.TradingPreferences
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.ConfirmContext
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.domain.QuoteFreshness
import com.brinolix.client.feature.trade.domain.TradeSize
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels
import com.brinolix.client.feature.trade.instrument.chart.TimeframeFavorites
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasController
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasTexts
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingController
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingTexts
import com.brinolix.client.feature.trade.instrument.trading.OverlayVisibility
import com.brinolix.client.feature.trade.instrument.trading.ProtectionDefaults
import com.brinolix.client.feature.trade.instrument.trading.ProtectionScale
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.order.TradeSource
import com.brinolix.client.feature.trade.order.TradeTapHandler
import com.brinolix.client.feature.trade.order.TradeTapOutcome
import com.brinolix.client.feature.trade.order.toEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.LinkedHashSet
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * What the chart screen needs to know about one instrument: its detail, the
 * chart series, the live quote and the trading state.
 *
 * Kotlin initialises properties top to bottom. The lambdas handed to the controllers therefore
 * defer every read of pageState, detail or historyMarkers until they are called, instead of
 * capturing values at construction. The init block runs after both controllers exist, but before
 * chosenLots, aboveDefaultAsk, marginRiskAsk and drawings are initialised.
 *
 * accounts, layouts and drawingStore are internal rather than private, so code elsewhere in the
 * same module can reach those repositories through this ViewModel.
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
    internal val accounts: TradeAccountRepository,
    private val trading: TradingRepository,
    private val settings: TradingSettingsRepository,
    private val clientSettings: ClientSettingsRepository,
    private val chartViews: ChartViewStore,
    sessionRepository: SessionRepository,
    private val realtime: RealtimeClient,
    private val chartTexts: ChartTradingTexts,
    internal val layouts: ChartLayoutRepository,
    internal val drawingStore: ChartDrawingStore,
    @ApplicationContext context: Context,
    private val insights: InsightsSource,
    private val extrasTexts: ChartExtrasTexts,
) : ViewModel() {

    companion object {
        // Timing values are in milliseconds; DEFAULT_VOLUME_MA and RESYNC_BARS are counts instead.
        /** Delay after a bar closes before it is re-fetched. */
        const val CORRECTION_DELAY_MS = 1500L
        const val DEFAULT_VOLUME_MA = 20
        /** Wait after a failed older-bars request before trying again. */
        const val OLDER_RETRY_MS = 5000L
        const val PRO_CHART_ARG = "back"
        const val RESUME_RESYNC_AFTER_MS = 5000L
        const val RESYNC_BARS = 50
        const val STALE_CHECK_MS = 5000L
        const val STOP_TIMEOUT_MS = 5000L
        // Has to match the key that the navigation route uses, because the symbol read fails when
        // the key is not found.
        const val SYMBOL_ARG = "symbol"

        /** Length of one bar of [timeframe] in milliseconds; a month counts as 31 days. */
        fun barDurationMs(timeframe: Timeframe): Long = when (timeframe) {
            // Each minute timeframe is its minute count × 60_000, so M15 = 15 × 60_000 = 900_000.
            // The when has no else branch, so adding a Timeframe constant will not compile until
            // it is given a length here.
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

    /**
     * Groups the trading flags and amounts that belong together in the page state.
     */
    internal data class TradingPart(
        val preferences: TradingPreferences, val tradeBusy: Boolean, val defaultVolume: BigDecimal,
        val closingAll: Boolean, val canTrade: Boolean,
    )
    internal data class ChartPart(val data: ChartDataState, val localType: ChartType?, val view: ChartViewSettings)
    internal data class PortfolioPart(
        val orders: List<OrderDto>, val positions: List<PositionDto>, val currency: String?,
        val accountType: AccountType? = null,
    )

    /**
     * The instrument symbol from the navigation arguments under [SYMBOL_ARG], upper-cased. It must
     * stay above chartLive's users, because Kotlin runs property initializers in order.
     */
    val symbol: String = checkNotNull(savedStateHandle.get<String>(SYMBOL_ARG)) { "No symbol argument" }.uppercase()

    /** Live chart data shared by the indicator engine and the chart controllers. */
    val chartLive = ChartLive()

    /** Indicator engine for the chart; every series change is handed to it. */
    private val indicators = ChartIndicators(viewModelScope, chartLive)

    /** Localised indicator-label parts, resolved once from the app resources. */
    private val indicatorLabels = IndicatorLabels.from(context.resources)

    /** The active chart layout. */
    val chartLayout: StateFlow<ChartLayoutData> = layouts.layout

    /**
     * Holds the loaded detail and the last error side by side, so a later failure can set the
     * error while the loaded detail stays in place.
     */
    private val detail = MutableStateFlow<Pair<InstrumentDetailDto?, TradeError?>>(null to null)
    /**
     * Holds the series together with loading, loadingOlder, reachedStart and reachedLimit, which
     * together decide whether another older-bars request may start.
     */
    private val chart = MutableStateFlow(ChartDataState())

    /**
     * The chart type as this workspace last chose it, shown the instant it changes.
     * Seeded from the stored preference and persisted by [selectChartType].
     */
    private val localChartType = MutableStateFlow<ChartType?>(null)

    /** How bar times are shown; UTC by default. */
    private val hoursMode = MutableStateFlow(HoursMode.UTC)

    /** Last received quote; published to the chart by [publishQuote] and read by the chart-trading controller. */
    private var lastQuote: QuoteDto? = null

    /**
     * Visible candle time bounds, as last reported by the chart; used for the visible-range band
     * of [protectionScale]. Both values stay 0 until onVisibleRangeChanged first reports a range.
     */
    private var visibleFromMs: Long = 0L
    private var visibleToMs: Long = 0L

    /** True while a close-all request is in flight. */
    private val closingAll = MutableStateFlow(false)

    /** The active trading account id. */
    private val accountId = accounts.activeAccountId

    /** Whether the Pro chart view is showing; on when a "back" argument is present. */
    private val proChartView = MutableStateFlow(savedStateHandle.contains(PRO_CHART_ARG))

    /** Chart-view settings: the Pro settings while the Pro view shows. */
    internal val chartView: Flow<ChartViewSettings> = combine(
        chartViews.settings,
        chartViews.proSettings,
        proChartView,
    ) { base, pro, isPro -> if (isPro) pro else base }
        .distinctUntilChanged()

    /**
     * A buffered channel makes trySend return without suspending, so callers on the chart thread
     * never block. If the buffer is full the event is dropped. receiveAsFlow hands each event to
     * exactly one collector.
     */
    internal val _events = Channel<TradeEvent>(Channel.BUFFERED)
    val events: Flow<TradeEvent> = _events.receiveAsFlow()
    /**
     * Stream connectivity, used for the quote-staleness decision. Starts true and afterwards
     * mirrors the realtime client: true only while the state is ConnectionState.Connected.
     */
    internal var connected = true

    /** Terminal-action ids with a close/cancel in flight — add() false = ignore repeated swipe. */
    private val inFlight: MutableSet<String> = LinkedHashSet()
    /**
     * Written by the chartExtras callback and read by chartTrading through its last lambda, so the
     * extras' trade-history markers can appear among the trading overlays.
     */
    private var historyMarkers: List<MarkerOverlay> = emptyList()

    /** Epoch-millis when the screen last went to the background; zero means none recorded. */
    private var backgroundAt: Long = 0L
    /**
     * Both jobs are cancelled by loadCandles before it starts a new load. olderJob tracks the
     * running older-bars load so a second call cannot start a parallel request before
     * loadingOlder becomes visible in chart.
     */
    private var chartJob: Job? = null
    private var olderJob: Job? = null
    /** Time of the last failed older-bars request, used for the retry cooldown. */
    private var olderFailedAt: Long = 0L
    /**
     * When the last tick arrived — for the quote-staleness decision. Changes only when a quote
     * carries a new time, not on every quote.
     */
    private var lastTickReceivedAt: Long = 0L

    // region quotes

    /** Live quote for this symbol, seeded with the cached value. */
    val quote: StateFlow<QuoteDto?> =
        symbolQuotes(quotes.watch(setOf(symbol)))
            .onStart { emit(quotes.quotes.value[symbol]) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), quotes.quotes.value[symbol])

    /** The market session of the live quote. */
    private val session: Flow<QuoteSession> = quoteSessions(quote).distinctUntilChanged()

    // endregion

    /** The portfolio slice of the page, derived from the live account. */
    private val portfolio: Flow<PortfolioPart> = portfolioParts(accounts.live).distinctUntilChanged()

    /** Detail, favourite flag, sign-in, hours mode and quote session folded into the page state. */
    private val base: Flow<InstrumentPageState> = combine(
        detail,
        FavoriteFlagFlow(favorites.favorites, this),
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
        AccountDtoFlow(accounts.live),
        closingAll,
    ) { prefs, busy, account, closing ->
        TradingPart(
            prefs, symbol in busy, account?.let(prefs::defaultVolumeFor) ?: TradeSize.PLATFORM_DEFAULT,
            closing, account?.canTrade ?: true,
        )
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
        PageStateMapper().map(page, chartSlice, portfolioSlice, activeAlerts, tradingSlice)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), InstrumentPageState(symbol))

    /**
     * The initial value is built from a bare page state and the current layout, so the chart has a
     * model before the combined flow first emits.
     */
    val chartModel: StateFlow<ChartModel> = combine(pageState, layouts.layout, ::chartModelOf)
        .distinctUntilChanged()
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
            chartModelOf(InstrumentPageState(symbol), layouts.layout.value),
        )

    /**
     * Started eagerly so that .value is current whenever the confirm lambda reads it
     * synchronously. Until the preference emits it is true.
     */
    val chartTradeConfirmation: StateFlow<Boolean> =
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
                pendingOrders = prefs.showPendingOrdersOnChart,
                alerts = prefs.showPriceAlertsOnChart,
                positions = true,
                tradingHidden = pageState.value.view.display.tradingHidden,
            )
        },
        ProtectionScaleGetter(this),
        { event -> _events.trySend(event) },
        {
            // settings.current() is read on every confirmation check, so changes to one-tap or
            // quick-closing apply to the next trade without re-creating the controller.
            val prefs = settings.current()
            ConfirmContext(
                prefs.oneTapTrading,
                prefs.quickClosing,
                chartTradeConfirmation = chartTradeConfirmation.value,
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
        InstrumentDetailFlow(detail),
        ChartExtrasFlow(chartView),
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
        // Loads the detail for the active account, and again whenever it changes.
        viewModelScope.launch { accountId.collect(LoadDetailOnSelect(this@InstrumentViewModel)) }
        // Restore the stored timeframe and chart type, then load the candles.
        viewModelScope.launch {
            // first() suspends until the stored preference emits. The chart type and timeframe
            // are set before loadCandles so the load uses the restored timeframe.
            val timeframe = preferences.chartTimeframe.first()
            localChartType.value = preferences.chartType.first()
            chart.update { it.copy(timeframe = timeframe) }
            loadCandles(timeframe)
        }
        viewModelScope.launch {
            // Hands each new quote to onQuote, which keeps lastQuote (read by the controller
            // through its lambda) current and feeds the chart. Identical consecutive quotes are
            // skipped.
            MappedQuoteFlow(quotes.quotes, this@InstrumentViewModel)
                .distinctUntilChanged()
                .collect(QuoteCollector(this@InstrumentViewModel))
        }
        viewModelScope.launch {
            // Resyncs when the connection comes back and republishes the quote on every state.
            realtime.state.collect(ConnectionCollector(this@InstrumentViewModel))
        }
        // Re-publish the quote every five seconds.
        viewModelScope.launch {
            // delay is cancellable, so the loop ends when viewModelScope is cancelled. Each pass
            // re-publishes even when no new quote arrived, so a quote can turn stale.
            while (true) {
                delay(STALE_CHECK_MS)
                publishQuote()
            }
        }
        viewModelScope.launch {
            // Re-publishes when the loaded instrument detail changes, for example when it first
            // arrives. Lines that depend on the instrument can then be drawn.
            InstrumentDetailFlow(detail)
                .distinctUntilChanged()
                .collect { chartTrading.publish() }
        }
        viewModelScope.launch {
            // The session close time shown with the quote comes from the detail.
            MarketStatusFlow(detail)
                .distinctUntilChanged()
                .collect(NextCloseCollector(this@InstrumentViewModel))
        }
    }

    /**
     * Holds the lot size the user picked; starts null, and lots exposes it as a read-only
     * StateFlow that the UI observes.
     */
    internal val chosenLots = MutableStateFlow<BigDecimal?>(null)
    val lots: StateFlow<BigDecimal?> = chosenLots

    /**
     * Set once the user confirms an above-default volume; kept in memory
     * for this ViewModel only.
     */
    private var aboveDefaultConfirmed = false

    /**
     * Non-null while an above-default volume question is open; confirm and cancel both clear it.
     */
    private val _aboveDefaultAsk = MutableStateFlow<AboveDefaultAsk?>(null)
    val aboveDefaultAsk: StateFlow<AboveDefaultAsk?> = _aboveDefaultAsk.asStateFlow()

    /**
     * Non-null while a margin-risk question is open; confirm and cancel both clear it.
     */
    private val _marginRiskAsk = MutableStateFlow<MarginRiskAsk?>(null)
    val marginRiskAsk: StateFlow<MarginRiskAsk?> = _marginRiskAsk.asStateFlow()

    /**
     * Stays non-null after the first call, so the drawings document is loaded at most once per
     * ViewModel, even if that load fails.
     */
    private var drawingsJob: Job? = null

    /** The drawing controller, loaded once by [loadDrawings]; null until then. */
    private val _drawings = MutableStateFlow<DrawingController?>(null)
    val drawings: StateFlow<DrawingController?> = _drawings.asStateFlow()

    // region chart

    /** Re-publishes the chart's trading overlays whenever the page or the quote changes. */
    suspend fun runChartOverlays() {
        // Emits Unit on every change of either flow, and publish reads the current state itself.
        // Both are StateFlows, so the first publish happens at once. collect never returns, so the
        // caller's coroutine decides how long overlays stay live.
        combine(pageState, quote) { _, _ -> }
            .collect { chartTrading.publish() }
    }

    /** The [ProtectionScale] of the loaded series: its ATR and the visible-range band. */
    internal fun protectionScale(): ProtectionScale {
        // One snapshot of the series feeds both the ATR and the visible-range band, so they always
        // describe the same data.
        val series = chart.value.series
        return ProtectionScale(
            ProtectionDefaults.atr(series),
            ProtectionDefaults.visibleRange(series, visibleFromMs, visibleToMs),
        )
    }

    fun retryDetail() {
        // Uses the account selected at the moment of the retry and bypasses cached detail.
        viewModelScope.launch { loadDetail(accountId.value, forceRefresh = true) }
    }

    fun selectTimeframe(timeframe: Timeframe) {
        val current = chart.value
        // Already showing this timeframe without a pending load or error.
        if (current.timeframe == timeframe && !current.loading && current.error == null) return
        // Saving the preference is launched separately, so loadCandles starts without waiting for
        // the write.
        viewModelScope.launch { preferences.setChartTimeframe(timeframe) }
        loadCandles(timeframe)
    }

    fun retryChart() {
        // Reloads the current timeframe directly, skipping the early return in selectTimeframe and
        // the preference write.
        loadCandles(chart.value.timeframe)
    }

    fun selectChartType(type: ChartType) {
        viewModelScope.launch { preferences.setChartType(type) }
        // Set synchronously so the UI shows the new type before either async write finishes. It is
        // not reverted if the server update fails.
        localChartType.value = type
        // Signed-out sessions keep the chart type locally only.
        if (!pageState.value.signedIn) return
        viewModelScope.launch {
            // The request goes to the server, and the lambda applies the same change to the
            // locally held settings.
            val result = clientSettings.update(UpdateClientSettingsRequest(chartType = type)) {
                it.copy(chartType = type)
            }
            if (result is ApiResult.Failure) {
                _events.send(TradeEvent.Message(TradeMessage.Failed(TradeError.of(result))))
            }
        }
    }

    /** Returns false when the favorites can't be toggled for [timeframe]. */
    fun toggleFavoriteTimeframe(timeframe: Timeframe): Boolean {
        // A null from toggle means the change is refused: nothing is saved and false is returned.
        val next = TimeframeFavorites.toggle(pageState.value.view.favorites, timeframe) ?: return false
        viewModelScope.launch {
            // proChartView is read when the coroutine runs, not when toggle was called.
            chartViews.update(proChartView.value) { it.copy(favorites = next) }
        }
        return true
    }

    /** Switches the chart-view settings to the Pro layout. */
    fun useProChartView() {
        proChartView.value = true
    }

    fun setDisplay(transform: (DisplayOptions) -> DisplayOptions) {
        // Captured before launching, so the edit lands in the view that was active at call time.
        val pro = proChartView.value
        viewModelScope.launch {
            chartViews.update(pro) { it.copy(display = transform(it.display)) }
        }
    }

    fun setVolume(mode: VolumeMode) {
        // Captured for the same reason as in setDisplay.
        val pro = proChartView.value
        viewModelScope.launch {
            chartViews.update(pro) { it.copy(volume = mode) }
        }
    }

    /** Toggles trade history in the current layout's chart view settings. */
    fun setTradeHistory(on: Boolean) {
        // The layout is read before launching, so the update targets the layout that was active
        // when the call was made, even if the flag changes before the coroutine runs.
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(tradeHistory = on) } }
    }

    /** Toggles economic events in the current layout's chart view settings. */
    fun setEconomicEvents(on: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(economicEvents = on) } }
    }

    /** Expands or collapses the drawing toolbar in the current layout's chart view settings. */
    fun setDrawingToolbar(expanded: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(drawingToolbar = expanded) } }
    }

    /** Toggles the trade panel in the current layout's chart view settings. */
    fun setTradePanel(on: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(tradePanel = on) } }
    }

    /** Resets the current layout's chart view to its defaults, keeping the favorites. */
    fun resetChartView() {
        val pro = proChartView.value
        viewModelScope.launch {
            chartViews.update(pro) {
                // Every field except favorites comes from the defaults for the same layout, so
                // resetting one layout leaves the other layout untouched.
                ChartViewSettings.defaults(pro).copy(
                    favorites = it.favorites,
                )
            }
        }
    }

    /**
     * The request and the copy lambda carry the same value, so both describe the same change.
     */
    fun setShowPendingOrders(show: Boolean) =
        updateSettings(UpdateClientSettingsRequest(showPendingOrdersOnChart = show)) { it.copy(showPendingOrdersOnChart = show) }

    fun setShowPriceAlerts(show: Boolean) =
        updateSettings(UpdateClientSettingsRequest(showPriceAlertsOnChart = show)) { it.copy(showPriceAlertsOnChart = show) }

    fun setHoursMode(mode: HoursMode) {
        // The mode is only stored in hoursMode; this method does nothing else with it.
        hoursMode.value = mode
    }

    /**
     * Persists a client-settings change. [optimistic] is handed to the repository together with the
     * request; a failure is reported as a message. Signed out, the user is asked to sign in instead.
     */
    private fun updateSettings(
        request: UpdateClientSettingsRequest,
        optimistic: (ClientSettingsDto) -> ClientSettingsDto,
    ) {
        // Signed out, nothing is sent to the repository.
        if (!pageState.value.signedIn) {
            viewModelScope.launch { _events.send(TradeEvent.SignIn) }
            return
        }
        viewModelScope.launch {
            when (val result = clientSettings.update(request, optimistic)) {
                is ApiResult.Failure -> _events.send(TradeEvent.Message(TradeMessage.Failed(TradeError.of(result))))
                is ApiResult.Success -> Unit
            }
        }
    }

    /**
     * Called when the page returns from the background. A short absence is ignored; otherwise the
     * detail and the trading settings are refreshed, and the chart is either resynced or, after an
     * error or an absence longer than 50 bars, reloaded.
     */
    fun onForeground() {
        val since = backgroundAt
        // Cleared before the checks, so a repeated call with no new background time returns at
        // once.
        backgroundAt = 0L
        if (since == 0L) return // never backgrounded
        val away = System.currentTimeMillis() - since
        // For example, 3000 ms away returns here with nothing refreshed.
        if (away < RESUME_RESYNC_AFTER_MS) return
        viewModelScope.launch { loadDetail(accountId.value, forceRefresh = true) }
        viewModelScope.launch { settings.refresh() }
        val state = chart.value
        if (state.loading) return // a load is already on it
        // With a 300000 ms bar, 50 bars come to 15000000 ms, so a longer absence reloads instead
        // of resyncing.
        if (state.error != null || away > barDurationMs(state.series.clock.timeframe) * RESYNC_BARS) {
            loadCandles(state.timeframe)
        } else {
            resync()
        }
    }

    /** Screen went to the background — stamp the time. */
    fun onBackground() { backgroundAt = System.currentTimeMillis() }

    /** Loads the instrument detail for [accountId] (null while signed out). */
    internal suspend fun loadDetail(
        accountId: String?,
        forceRefresh: Boolean = false,
    ) {
        // Nothing loaded yet: clear any previous error before the request. Loaded detail stays on screen.
        if (detail.value.first == null) detail.value = null to null
        // On success the detail is replaced and the error cleared; on failure any detail already
        // shown stays.
        when (val result = marketData.instrument(symbol, accountId, forceRefresh)) {
            is ApiResult.Success -> detail.value = result.data to null
            is ApiResult.Failure -> detail.update { it.copy(second = TradeError.of(result)) }
        }
    }

    private fun loadCandles(timeframe: Timeframe) {
        // Cancelling both jobs stops an older load or page fetch from writing into the new series.
        chartJob?.cancel()
        olderJob?.cancel()
        chartJob =
            viewModelScope.launch {
                // Set the requested timeframe before the network call.
                chart.update { it.copy(timeframe = timeframe, loading = true, error = null) }
                when (val result = marketData.candles(symbol, timeframe)) {
                    is ApiResult.Success -> {
                        // The new series is filled before it is published, so observers never see
                        // it half loaded.
                        val series = BarSeries(CandleClock(timeframe))
                        series.replaceAll(result.data.candles.map { it.toBar() })
                        chart.update {
                            it.copy(
                                series = series,
                                loading = false,
                                loadingOlder = false,
                                reachedStart = false,
                                reachedLimit = false,
                            )
                        }
                        // The revision is bumped after the state update, and the indicators get a
                        // Reset because every bar was replaced.
                        chartLive.barsRevision = series.revision
                        indicators.onSeriesChange(series, SeriesChange.Reset)
                    }
                    is ApiResult.Failure -> chart.update {
                        // A failed load leaves an empty series for the requested timeframe.
                        it.copy(
                            series = BarSeries(CandleClock(timeframe)),
                            loading = false,
                            error = TradeError.of(result),
                        )
                    }
                }
            }
    }

    /**
     * Fetches the bars before the first loaded bar and prepends them to the series. Ignored
     * while the series is empty, while a load is in flight, once the start or the limit has
     * been reached, and for [OLDER_RETRY_MS] after a failure.
     */
    fun loadOlder() {
        val current = chart.value
        val series = current.series
        if (series.size == 0 || current.loading || current.loadingOlder ||
            current.reachedStart || current.reachedLimit) return
        // Example: a failure at 10_000 ms blocks a call at 13_000, since 3_000 < 5_000, and allows
        // one at 15_000 or later.
        if (olderJob?.isActive == true || System.currentTimeMillis() - olderFailedAt < OLDER_RETRY_MS) return

        // The time of bar 0 is the cursor, so the server returns only bars older than everything
        // already loaded.
        val cursor = series.time(0)
        olderJob = viewModelScope.launch {
            chart.update { it.copy(loadingOlder = true) }
            val response = marketData.candlesBefore(symbol, series.clock.timeframe, cursor)

            // The series was replaced while the request was out; the result no longer applies.
            if (chart.value.series !== series) {
                chart.update { it.copy(loadingOlder = false) }
                return@launch
            }

            when (response) {
                is ApiResult.Success -> {
                    val bars = response.data.candles.map { it.toBar() }
                    // Prepend runs first, so the revision and indicator updates below see the
                    // grown series and the change it returned.
                    val change = series.prepend(bars)
                    chartLive.barsRevision = series.revision
                    indicators.onSeriesChange(series, change)
                    // Only a Prepended change counts as growth; any other change kind gives 0.
                    // Example: an empty response while below the limit gives grew = 0, so
                    // reachedStart becomes true and later calls return early.
                    val grew = (change as? SeriesChange.Prepended)?.count ?: 0
                    chart.update {
                        it.copy(
                            loadingOlder = false,
                            // Nothing was added and the limit wasn't hit: no older history exists.
                            reachedStart = grew == 0 && !series.reachedLimit,
                            reachedLimit = series.reachedLimit,
                        )
                    }
                }
                is ApiResult.Failure -> {
                    // Only the failure time is recorded and the cursor is not stored, so the next
                    // call after the cooldown asks again for the same range.
                    olderFailedAt = System.currentTimeMillis()
                    chart.update { it.copy(loadingOlder = false) }
                }
            }
        }
    }

    /**
     * Handles one quote: records when a new tick arrived, refreshes the detail when the market
     * opens or closes, publishes the quote and applies the bid to the chart series.
     */
    internal fun onQuote(quote: QuoteDto) {
        // The previous quote is captured before lastQuote is overwritten, so both comparisons
        // below see the prior quote.
        val previous = lastQuote
        // The first quote always counts as a new tick; repeats with the same time do not.
        if (previous == null || quote.time != previous.time) {
            lastTickReceivedAt = System.currentTimeMillis()
        }
        lastQuote = quote
        // The first quote never triggers a refresh, because there is nothing to compare it with.
        if (previous != null && previous.marketOpen != quote.marketOpen) {
            // Market opened or closed: re-pull the instrument detail.
            viewModelScope.launch { loadDetail(accountId.value, forceRefresh = true) }
        }

        publishQuote()

        val state = chart.value
        // Ticks are dropped during a load or while there are no bars, since the loaded series will
        // replace this one.
        if (state.loading || state.series.size == 0) return

        val series = state.series
        // A null result skips the revision and indicator updates.
        series.applyTick(quote.bid, quote.time)?.let {
            chartLive.barsRevision = series.revision
            indicators.onSeriesChange(series, it)
            // A new bar was appended: correct the bar that just closed.
            if (it is SeriesChange.Updated && it.appended > 0 && it.fromIndex > 0) {
                correctClosedBar(series, series.time(it.fromIndex - 1))
            }
        }
    }

    /**
     * Re-fetches the just-closed bar a moment after the roll and upserts it into
     * the series, as long as that series is still the one on the chart.
     */
    private fun correctClosedBar(series: BarSeries, closedBarTime: Long) {
        // Runs in viewModelScope, so the delayed re-fetch is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            delay(CORRECTION_DELAY_MS)
            // Asks for at most two candles starting at closedBarTime, using the timeframe of the
            // series captured before the delay.
            val fix = marketData.candlesFrom(symbol, series.clock.timeframe, closedBarTime, limit = 2)
            // The identity check drops the result if the chart switched to another series during
            // the delay, so bars never land in the wrong series. A failed fetch is ignored.
            if (fix is ApiResult.Success && chart.value.series === series) {
                val change = series.upsert(fix.data.candles.map { it.toBar() })
                // The revision is read after upsert so chartLive sees the bumped value; indicators
                // then recompute from the same change.
                chartLive.barsRevision = series.revision
                indicators.onSeriesChange(series, change)
            }
        }
    }

    /** Re-fetches the latest candles of the shown series and upserts them in
     *  place, as long as that series is still the one on the chart. */
    internal fun resync() {
        val series = chart.value.series
        // An empty series has nothing to refresh, which also skips the fetch before the first load
        // has produced bars.
        if (series.size == 0) return
        viewModelScope.launch {
            // At most 50 of the latest candles are fetched, so only that recent window is
            // refreshed.
            val fresh = marketData.candles(symbol, series.clock.timeframe, limit = RESYNC_BARS)
            if (fresh is ApiResult.Success && chart.value.series === series) {
                val change = series.upsert(fresh.data.candles.map { it.toBar() })
                chartLive.barsRevision = series.revision
                indicators.onSeriesChange(series, change)
            }
        }
    }

    /** Publishes the last quote, with its staleness and the session close time,
     *  to the chart when it differs from the one already shown. */
    internal fun publishQuote() {
        // Nothing is published until the first quote has been stored.
        val q = lastQuote ?: return
        // Staleness is judged against the wall clock at call time, so repeated calls can turn a
        // quote stale without any new tick.
        val stale = QuoteFreshness.isStale(
            marketOpen = q.marketOpen,
            connected = connected,
            lastTickAtMs = lastTickReceivedAt,
            nowMs = System.currentTimeMillis(),
        )
        // Null when detail is not loaded, has no nextCloseAt, or the timestamp fails to parse.
        val closeMs = detail.value.first?.marketStatus?.nextCloseAt
            ?.let { TradeFormat.parseInstant(it)?.toEpochMilli() }
        val next = LiveQuote(
            bid = q.bid, ask = q.ask, marketOpen = q.marketOpen, lastTickAt = q.time,
            nextOpenAt = q.nextOpenAt, sessionCloseAt = closeMs, stale = stale,
        )
        // Writes only when the new value is unequal, so unchanged quotes cause no update on the
        // chart side.
        if (chartLive.quote != next) chartLive.quote = next
    }

    /** Assembles the chart model for the screen from the page state and the
     *  chart layout; also hands the layout to the indicators. */
    internal fun chartModelOf(
        page: InstrumentPageState,
        layout: ChartLayoutData,
    ): ChartModel {
        val c = page.chart
        val longestRing = c.series
        // The layout is set on indicators before panes() is asked for, so the panes reflect this
        // layout.
        indicators.setLayout(layout)
        val live = ChartModel(
            symbol = page.symbol,
            timeframe = longestRing.clock.timeframe,
            bars = longestRing,
            digits = page.digits, pipSize = page.detail?.pipSize?.toDoubleOrNull() ?: 0.0,
            style = page.chartType, previousClose = page.session.previousClose,
            // Indicator panes for the indicators selected in the layout.
            panes = indicators.panes(layout, longestRing.clock.timeframe, indicatorLabels),
            volume = page.view.volume,
            volumeMaLength = layout.volumeMaLength,
            volumeWeight = layout.paneWeights["volume"] ?: 0.22f,
            history = HistoryState(
                loadingOlder = c.loadingOlder, reachedStart = c.reachedStart,
                reachedLimit = c.reachedLimit,
            ),
            // Markers always use the price style here.
            display = page.view.display.copy(markerStyle = MarkerStyle.PRICE),
            // Only a load with no bars yet counts as a cold load.
            loading = c.loading && longestRing.size == 0,
        )
        return live
    }

    /**
     * Digits are clamped to 0..10, and the Double passes through its decimal string form. For
     * example, round(1.005, 2) gives 1.01 and round(2.5, -3) gives 3.0. NaN or infinity throws
     * NumberFormatException.
     */
    internal fun round(value: Double, digits: Int): Double =
        value.toBigDecimal().setScale(digits.coerceIn(0, 10), RoundingMode.HALF_UP).toDouble()

    // endregion

    // region trading

    /** Toggles this symbol's favorite; signed-out users are sent to sign in. */
    fun toggleFavorite() {
        viewModelScope.launch {
            // Sign-in is checked against the page state as it stands when the coroutine runs.
            if (!pageState.value.signedIn) {
                _events.send(TradeEvent.SignIn)
                return@launch
            }
            val result = favorites.toggle(symbol)
            // Only a failure produces a message; a successful toggle sends no event.
            if (result is ApiResult.Failure) {
                _events.send(
                    TradeEvent.Message(
                        TradeMessage.Failed(TradeError.of(result)),
                    ),
                )
            }
        }
    }

    fun setLots(lots: BigDecimal) {
        // Stored as given; the volume rules are applied only when it is read through
        // LotCard.state.
        chosenLots.value = lots
    }

    /** Steps the lot size by [direction] within the volume rules. */
    fun stepLots(direction: Int) {
        val page = pageState.value
        // Without volume rules, stepping does nothing.
        val rules = page.volumeRules ?: return
        // Steps from the lots the card resolves, not the raw chosen value, so the step starts from
        // what the card shows.
        val card = LotCard.state(chosenLots.value, page.defaultVolume, rules)
        chosenLots.value = LotCard.step(card.lots, direction, rules)
    }

    /** One-tap BUY/SELL at the card's lots. */
    fun trade(side: OrderSide) {
        trade(side, confirmedMarginVolume = null)
    }

    /**
     * Confirm margin-risk trade: retries the tap with the margin risk
     * accepted, as long as the lots still equal the asked volume.
     */
    fun confirmMarginRisk() {
        val ask = _marginRiskAsk.value ?: return
        // Cleared before the retry, so a second confirm call returns early instead of trading
        // twice.
        _marginRiskAsk.value = null
        trade(ask.side, ask.volume)
    }

    fun cancelMarginRisk() {
        _marginRiskAsk.value = null
    }

    private fun trade(side: OrderSide, confirmedMarginVolume: String?) {
        val page = pageState.value
        // Page and card are read before launching, so the tap uses the values at the moment of the
        // tap.
        val card = LotCard.state(chosenLots.value, page.defaultVolume, page.volumeRules)
        viewModelScope.launch {
            val outcome = tapHandler.onTap(
                symbol = symbol,
                side = side,
                source = TradeSource.INSTRUMENT,
                volumeOverride = card.lots,
                aboveDefaultConfirmed = aboveDefaultConfirmed,
                marginRiskConfirmed = confirmedMarginVolume?.toBigDecimalOrNull()
                    ?.compareTo(card.lots) == 0,
            )
            when (outcome) {
                is TradeTapOutcome.ConfirmMarginRisk -> _marginRiskAsk.value =
                    MarginRiskAsk(side, outcome.volume, outcome.warnings, outcome.preview)
                is TradeTapOutcome.ConfirmAboveDefault ->
                    _aboveDefaultAsk.value =
                        AboveDefaultAsk(side, outcome.volume, outcome.defaultVolume)
                is TradeTapOutcome.OpenTicket ->
                    _events.send(TradeEvent.OpenTicket(outcome.request.copy(volume = card.text)))
                else -> outcome.toEvent()?.let { _events.send(it) }
            }
        }
    }

    fun confirmAboveDefault() {
        val ask = _aboveDefaultAsk.value ?: return
        _aboveDefaultAsk.value = null
        // Stays true for the rest of this ViewModel's life, so later taps skip the above-default
        // question.
        aboveDefaultConfirmed = true
        // Retries with the currently chosen lots, not the volume stored in the question.
        trade(ask.side)
    }

    fun cancelAboveDefault() {
        _aboveDefaultAsk.value = null
    }

    /** Starts a pending order of [type] at [price] for this instrument. */
    fun pendingOrderAt(type: NewOrderType, price: String) {
        // The page is captured before the coroutine starts, so the order uses the state from the
        // moment of the call.
        val page = pageState.value
        viewModelScope.launch {
            pendingOrderAt(page, type, price)
        }
    }

    /** Starts a new order for this instrument from the current page state. */
    fun newOrder() {
        val page = pageState.value
        viewModelScope.launch {
            NewOrderSender(page, this@InstrumentViewModel).send()
        }
    }

    /** Closes a position from the chart. */
    fun closePositionFromChart(positionId: String) {
        chartTrading.onObjectAction(positionId, ObjectAction.CLOSE)
    }

    /** Deletes a price alert and reports the outcome. */
    fun deleteAlert(alert: PriceAlertDto) {
        viewModelScope.launch {
            // Success and failure both end in a Message event; nothing else in this class changes
            // here.
            val result = alerts.delete(alert.id)
            _events.send(
                TradeEvent.Message(
                    when (result) {
                        is ApiResult.Success -> TradeMessage.AlertDeleted
                        is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
                    },
                ),
            )
        }
    }

    /** Close-all — guarded by the single `closingAll` in-flight gate. */
    fun closeAll(filter: CloseAllFilter) {
        // Without a live account snapshot there is no account id to close against, so the call is
        // dropped silently.
        val options = accounts.live.value ?: return
        // The flag is checked and set before the coroutine starts, so a second call made while the
        // first request is pending returns here instead of sending a duplicate.
        if (closingAll.value) return
        closingAll.value = true
        viewModelScope.launch {
            // A new random UUID string is generated for every call, so two separate close-all
            // calls never share one.
            val result = trading.closeAll(
                options.account.id, UUID.randomUUID().toString(),
                CloseAllPositionsRequest(symbol = symbol, filter = filter),
            )
            // For example, 3 closed and 1 failed gives PositionsClosed(3, 1, Rejected(code,
            // message)); only the first failure's error is carried, and it is null when nothing
            // failed or that failure has no error.
            val message = when (result) {
                is ApiResult.Success -> TradeMessage.PositionsClosed(
                    result.data.closed.size,
                    result.data.failed.size,
                    result.data.failed.firstOrNull()?.error?.let {
                        TradeError.Rejected(it.errorCode, it.message)
                    },
                )
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }
            // The gate is cleared before the send, so it reopens even while the event waits in the
            // channel buffer.
            closingAll.value = false
            _events.send(TradeEvent.Message(message))
        }
    }

    /**
     * Swipe-to-close a position: Quick-Closing on → direct close (gated by inFlight);
     * off → open the position instead.
     */
    fun swipeClosePosition(positionId: String) {
        val options = accounts.live.value ?: return
        // A stale or unknown id returns silently; the close uses the position's own accountId, not
        // the snapshot's account id.
        val position = options.positions.firstOrNull { it.id == positionId } ?: return
        viewModelScope.launch {
            // The setting is read on every swipe, so a change applies to the next swipe.
            if (!settings.current().quickClosing) {
                _events.send(TradeEvent.OpenPosition(positionId))
                return@launch
            }
            // add returns false when the id is already present, which drops the repeated swipe
            // without any event.
            if (!inFlight.add(positionId)) return@launch
            val result = trading.closePosition(position.accountId, position.id, UUID.randomUUID().toString(), null)
            // The id is freed as soon as the result returns, before the event is sent.
            inFlight.remove(positionId)
            // The currency comes from the snapshot captured before launch.
            _events.send(TradeEvent.Message(when (result) {
                is ApiResult.Success -> TradeMessage.of(result.data, null, options.account.currency)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }))
        }
    }

    /**
     * Swipe-to-cancel a pending order: Quick-Closing on → direct cancel (gated by inFlight);
     * off → open the order instead.
     */
    fun swipeCancelOrder(orderId: String) {
        val options = accounts.live.value ?: return
        val order = options.orders.firstOrNull { it.id == orderId } ?: return
        viewModelScope.launch {
            if (!settings.current().quickClosing) {
                _events.send(TradeEvent.OpenOrder(orderId))
                return@launch
            }
            if (!inFlight.add(orderId)) return@launch
            val result = trading.cancelOrder(order.accountId, order.id)
            inFlight.remove(orderId)
            _events.send(TradeEvent.Message(when (result) {
                is ApiResult.Success -> TradeMessage.OrderCancelled(result.data.number)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }))
        }
    }

    // endregion

    // region indicators and drawings

    /**
     * Returns the repository's result right away, so the caller can react to a rejected add.
     */
    fun addIndicator(type: String): ChartLayoutRules.AddResult = layouts.addIndicator(type)

    fun updateIndicator(config: IndicatorConfig) {
        layouts.update { ChartLayoutRules.replace(it, config) }
    }

    fun removeIndicator(id: String) {
        layouts.update { ChartLayoutRules.remove(it, id) }
    }

    /** Open the drawings panel: load the saved document once. */
    fun loadDrawings() {
        if (drawingsJob != null) return
        drawingsJob = viewModelScope.launch {
            val document = drawingStore.load(symbol)
            // The lambda gives the controller the current wall-clock time in milliseconds.
            val controller = DrawingController(document) { System.currentTimeMillis() }
            controller.magnet = layouts.layout.value.magnet
            // Initial visibility follows the persisted view preference.
            controller.setHiddenAll(!chartView.first().showDrawings)
            _drawings.value = controller
            // The layout's magnet setting drives the controller's snap, and a magnet picked on
            // the controller is stored in the layout.
            launch { layouts.layout.map { it.magnet }.distinctUntilChanged().collect { controller.magnet = it } }
            launch { MagnetDrawingsSync(controller, this@InstrumentViewModel).sync() }
            // The show-drawings setting hides or shows all drawings, and hiding them on the
            // controller turns the setting off.
            launch { ShowDrawingsSync(this@InstrumentViewModel, controller).sync() }
            launch { HiddenAllSync(controller, this@InstrumentViewModel).sync() }
            // Persist each edited document.
            controller.edits.collect(DrawingSaver(this@InstrumentViewModel))
        }
    }

    /** The show-drawings toggle. */
    fun setShowDrawings(on: Boolean) {
        // The current chart view is read before launching and passed to the store's update.
        val pro = proChartView.value
        viewModelScope.launch {
            // Returns the same instance when the flag already matches, so that case changes
            // nothing.
            chartViews.update(pro) { if (it.showDrawings == on) it else it.copy(showDrawings = on) }
        }
    }

    /** Saves the current drawings when the ViewModel is cleared. */
    override fun onCleared() {
        // Queues a save of the controller's final document; nothing happens if the drawings were
        // never loaded.
        _drawings.value?.let { drawingStore.saveLater(symbol, it.document()) }
        super.onCleared()
    }

    // endregion
}
