/*
 * Holds the state and actions of the screen for one trading instrument, whose symbol is read from
 * the saved navigation arguments at construction. A ChartLive bound to viewModelScope and to the
 * saved chart layout supplies live chart data for that symbol. Mutable flows are kept private and
 * paired with read-only StateFlow or Flow views for the UI, and one-off trade events go out
 * through a Channel. Timing constants and barDurationMs give the bar lengths and delays that chart
 * code measures in milliseconds.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.drawing.DrawingController
import com.brinolix.client.core.chart.overlay.MarkerOverlay
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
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
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasController
import com.brinolix.client.feature.trade.instrument.extras.ChartExtrasTexts
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingController
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingTexts
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.order.TradeTapHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.math.BigDecimal

/**
 * accounts, layouts and drawingStore are internal rather than private, so code elsewhere in the
 * same module can reach those repositories through this ViewModel.
 */
class InstrumentViewModel(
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
    private val realtime: RealtimeClient,
    private val chartTexts: ChartTradingTexts,
    internal val layouts: ChartLayoutRepository,
    internal val drawingStore: ChartDrawingStore,
    private val insights: InsightsSource,
    private val extrasTexts: ChartExtrasTexts,
) : ViewModel() {
    /**
     * Starts false for every new ViewModel instance, so nothing in it carries over from an earlier
     * screen.
     */
    private var aboveDefaultConfirmed = false
    /**
     * Times and visible-range bounds start at 0L, so these fields hold 0 until code assigns a real
     * millisecond value.
     */
    private var backgroundAt = 0L
    /**
     * Nullable jobs start as null, meaning no coroutine is running in that slot yet.
     */
    private var chartJob: Job? = null
    private var drawingsJob: Job? = null
    private var lastQuote: QuoteDto? = null
    private var lastTickReceivedAt = 0L
    private var olderFailedAt = 0L
    private var olderJob: Job? = null
    private var visibleFromMs = 0L
    private var visibleToMs = 0L

    /**
     * Reads the symbol once from SavedStateHandle under SYMBOL_ARG; requireNotNull throws
     * IllegalArgumentException when the argument is missing, so the ViewModel cannot be built
     * without one. It must stay above chartLive, because Kotlin runs property initializers in
     * order and chartLive reads symbol.
     */
    private val symbol: String = requireNotNull(savedStateHandle[SYMBOL_ARG])

    // Live chart data for this symbol.
    private val chartLive = ChartLive(
        quotes = quotes,
        marketData = marketData,
        realtime = realtime,
        scope = viewModelScope,
        symbol = symbol,
        chartLayout = layouts.layout,
    )

    private val indicators: ChartIndicators
    private val indicatorLabels: IndicatorLabels
    private val chartLayout: StateFlow<ChartLayoutData>
    /**
     * Keeps the instrument detail together with a TradeError in one flow, so both always change in
     * a single update.
     */
    private val detail: MutableStateFlow<Pair<InstrumentDetailDto, TradeError>>
    private val chart: MutableStateFlow<ChartDataState>
    private val localChartType: MutableStateFlow<ChartType>
    private val hoursMode: MutableStateFlow<HoursMode>
    private val closingAll: MutableStateFlow<Boolean>
    private val accountId: StateFlow<String>
    private val proChartView: MutableStateFlow<Boolean>
    internal val chartView: Flow<ChartViewSettings>
    /**
     * Events go into this Channel and leave through events, so each one is received once by a
     * single collector.
     */
    internal val _events: Channel<TradeEvent>

    val events: Flow<TradeEvent>

    internal var connected: Boolean
    private val inFlight: Set<String>
    private var historyMarkers: List<MarkerOverlay>
    private val quote: StateFlow<QuoteDto>
    private val session: Flow<QuoteSession>
    private val portfolio: Flow<PortfolioPart>
    private val base: Flow<InstrumentPageState>
    private val tradingFlow: Flow<TradingPart>
    private val chartPart: Flow<ChartPart>
    /**
     * The full page state for the UI, exposed read-only.
     */
    val pageState: StateFlow<InstrumentPageState>
    val chartModel: StateFlow<ChartModel>
    val chartTradeConfirmation: StateFlow<Boolean>
    private val chartTrading: ChartTradingController
    private val chartExtras: ChartExtrasController

    val chartCallbacks: ChartCallbacks

    /**
     * Holds the lot size the user picked, while lots is the read-only view that the UI observes.
     */
    internal val chosenLots: MutableStateFlow<BigDecimal>
    val lots: StateFlow<BigDecimal>
    /**
     * Each underscored MutableStateFlow here can be changed only inside this class, and the public
     * StateFlow that follows it lets the UI read but never write.
     */
    private val _aboveDefaultAsk: MutableStateFlow<AboveDefaultAsk>
    val aboveDefaultAsk: StateFlow<AboveDefaultAsk>
    private val _marginRiskAsk: MutableStateFlow<MarginRiskAsk>
    val marginRiskAsk: StateFlow<MarginRiskAsk>
    private val _drawings: MutableStateFlow<DrawingController>
    val drawings: StateFlow<DrawingController>

    companion object {
        // Timing values are in milliseconds; DEFAULT_VOLUME_MA and RESYNC_BARS are counts instead.
        const val CORRECTION_DELAY_MS = 1500L
        const val DEFAULT_VOLUME_MA = 20
        const val OLDER_RETRY_MS = 5000L
        const val PRO_CHART_ARG = "back"
        const val RESUME_RESYNC_AFTER_MS = 5000L
        const val RESYNC_BARS = 50
        const val STALE_CHECK_MS = 5000L
        const val STOP_TIMEOUT_MS = 5000L
        // Has to match the key that the navigation route uses, because the symbol read fails when
        // the key is not found.
        const val SYMBOL_ARG = "symbol"

        // Length of one bar of the given timeframe in milliseconds; a month counts as 31 days.
        fun barDurationMs(timeframe: Timeframe): Long = when (timeframe) {
            // Each value is the timeframe's length in minutes times 60,000, e.g. H4 = 240 × 60,000
            // = 14,400,000 and W1 = 10,080 × 60,000 = 604,800,000. The when has no else branch, so
            // adding a Timeframe constant will not compile until it is given a length here.
            Timeframe.M1 -> 60000L
            Timeframe.M5 -> 300000L
            Timeframe.M15 -> 900000L
            Timeframe.M30 -> 1800000L
            Timeframe.H1 -> 3600000L
            Timeframe.H4 -> 14400000L
            Timeframe.D1 -> 86400000L
            Timeframe.W1 -> 604800000L
            Timeframe.MN1 -> 2678400000L
        }
    }
}
