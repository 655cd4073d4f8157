/*
 * Holds the chart-screen state for one instrument and keeps the shared chartLive holder in step
 * with data fetched from marketData. The bar refreshes, resync and correctClosedBar, follow the
 * same path. Each fetches candles, then upserts them into the series only if that series object is
 * still the one in chart. It then copies the series revision to chartLive and passes the upsert
 * change to indicators. publishQuote combines the stored quote, connectivity and last-tick time
 * into a LiveQuote. chartModelOf builds the ChartModel that the screen draws from page state and
 * layout.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.HistoryState
import com.brinolix.client.core.chart.LiveQuote
import com.brinolix.client.core.chart.MarkerStyle
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.toBar
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.data.TradingPreferences
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.QuoteFreshness
import com.brinolix.client.feature.trade.format.TradeFormat
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.chart.IndicatorLabels

import java.math.BigDecimal
import java.math.RoundingMode

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * What the chart screen needs to know about one instrument: its detail, the
 * chart series, the live quote and the trading state.
 */
class InstrumentViewModel(
    private val marketData: MarketDataRepository,
    private val preferences: TradePreferencesStore,
    private val settings: TradingSettingsRepository,
    val symbol: String,
    val chartLive: ChartLive,
    private val indicators: ChartIndicators,
    private val indicatorLabels: IndicatorLabels,
) : ViewModel() {

    /** Last received quote; published to the chart by [publishQuote]. */
    private var lastQuote: QuoteDto? = null

    /** Instrument detail and the error of its last load, if any. */
    private val detail = MutableStateFlow<Pair<InstrumentDetailDto?, TradeError?>>(Pair(null, null))

    /**
     * lateinit, so it must be assigned before resync runs or a delayed correctClosedBar coroutine
     * resumes, or reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var chart: MutableStateFlow<ChartDataState>

    // ── Trading ──────────────────────────────────────────────────────────────
    private val closingAll = MutableStateFlow(false)

    /** Stream connectivity, used for the quote-staleness decision. */
    internal var connected: Boolean = false

    /** When the last tick arrived — for the quote-staleness decision. */
    private var lastTickReceivedAt: Long = 0L

    /**
     * Re-fetches the just-closed bar a moment after the roll and upserts it into
     * the series, as long as that series is still the one on the chart.
     */
    private fun correctClosedBar(series: BarSeries, closedBarTime: Long) {
        // Runs in viewModelScope, so the delayed re-fetch is cancelled when the ViewModel is
        // cleared.
        viewModelScope.launch {
            delay(BAR_CORRECT_DELAY_MS)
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

    /**
     * Groups the trading flags and amounts that belong together in the page state.
     */
    private data class TradingPart(
        val preferences: TradingPreferences, val tradeBusy: Boolean, val defaultVolume: BigDecimal,
        val closingAll: Boolean, val canTrade: Boolean,
    )
    private data class ChartPart(val data: ChartDataState, val localType: ChartType?, val view: ChartViewSettings)
    private data class PortfolioPart(
        val orders: List<OrderDto>, val positions: List<PositionDto>, val currency: String?,
        val accountType: AccountType? = null,
    )

    /** Re-fetches the latest candles of the shown series and upserts them in
     *  place, as long as that series is still the one on the chart. */
    internal fun resync() {
        val series = chart.value.series
        /**
         * An empty series has nothing to refresh, which also skips the fetch before the first load
         * has produced bars.
         */
        if (series.size == 0) return
        viewModelScope.launch {
            // At most 50 of the latest candles are fetched, so only that recent window is
            // refreshed.
            val fresh = marketData.candles(symbol, series.clock.timeframe, limit = 50)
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
            lastTickAtMillis = lastTickReceivedAt,
            nowMillis = System.currentTimeMillis(),
        )
        // Null when detail is not loaded, has no nextCloseAt, or the timestamp fails to parse.
        val closeMs = detail.value.first?.marketStatus?.nextCloseAt
            ?.let { TradeFormat.parseInstant(it)?.toEpochMilli() }
        val next = LiveQuote(
            bid = q.bid, ask = q.ask, marketOpen = q.marketOpen, timeMillis = q.time,
            nextOpenAt = q.nextOpenAt, closeAtMillis = closeMs, stale = stale,
        )
        // Writes only when the new value is unequal, so unchanged quotes cause no update on the
        // chart side.
        if (chartLive.quote != next) chartLive.quote = next
    }

    /** Assembles the chart model for the screen from the page state and the
     *  chart layout; also hands the layout to the indicators. */
    private fun chartModelOf(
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
            series = longestRing,
            digits = page.digits, pipSize = page.detail?.pipSize?.toDoubleOrNull() ?: 0.0,
            chartType = page.chartType, previousClose = page.session.previousClose,
            // Indicator panes for the indicators selected in the layout.
            panes = indicators.panes(layout, longestRing.clock.timeframe, indicatorLabels),
            volumes = page.view.volume,
            volumeRatio = layout.paneWeights["volume"] ?: 0.22f,
            supportResistance = 20,
            history = HistoryState(
                loadingOlder = c.loadingOlder, reachedStart = c.reachedStart,
                reachedLimit = c.reachedLimit,
            ),
            // Markers always use the price style here.
            options = page.view.display.copy(markerStyle = MarkerStyle.PRICE),
            // Only a load with no bars yet counts as a cold load.
            cold = c.loading && longestRing.size == 0,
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

    companion object {
        /** Delay after a bar closes before it is re-fetched. */
        private const val BAR_CORRECT_DELAY_MS = 1500L

        /** Nominal length of one bar of [timeframe]; a month counts as 31 days. */
        fun barDurationMs(timeframe: Timeframe): Long = when (timeframe) {
            // Each branch is minutes or hours in milliseconds; for example, M15 is 900,000 and H4
            // is 14,400,000.
            Timeframe.M1 -> 60_000L
            Timeframe.M5 -> 5 * 60_000L
            Timeframe.M15 -> 15 * 60_000L
            Timeframe.M30 -> 30 * 60_000L
            Timeframe.H1 -> 60 * 60_000L
            Timeframe.H4 -> 4 * 3_600_000L
            Timeframe.D1 -> 24 * 3_600_000L
            Timeframe.W1 -> 7 * 24 * 3_600_000L
            // 31 days is 2,678,400,000 ms, longer than any calendar month.
            Timeframe.MN1 -> 31 * 24 * 3_600_000L
        }
    }
}
