/*
 * Keeps an instrument page's detail, chart series and live quotes together, and sends one-shot UI
 * events through a channel. Quotes enter through onQuote, which tracks tick arrival, refetches the
 * detail when the market opens or closes, and feeds the bid into the current BarSeries. Every
 * series change is then pushed to chartLive as a revision and to the indicators as a SeriesChange.
 * loadCandles replaces the series wholesale, cancelling the chart and older-bar jobs first.
 * onForeground chooses between a resync and a full reload, based on how long the page was away.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.SeriesChange
import com.brinolix.client.core.chartmath.series.toBar
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.model.ClientSettingsDto
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InstrumentViewModel(
    private val marketData: MarketDataRepository,
    private val settings: TradingSettingsRepository,
    private val clientSettings: ClientSettingsRepository,
    val chartLive: ChartLive,
    private val indicators: ChartIndicators,
    private val accountId: StateFlow<String>,
    val symbol: String,
) : ViewModel() {
    /**
     * Carries one-shot events such as sign-in prompts and failure messages; being buffered, a send
     * only waits for a collector once the buffer is full.
     */
    internal val _events = Channel<TradeEvent>(Channel.BUFFERED)
    /**
     * Holds the loaded detail and the last error side by side, so a later failure can set the
     * error while the loaded detail stays in place.
     */
    private val detail =
        MutableStateFlow<Pair<InstrumentDetailDto?, TradeError?>>(null to null)
    /**
     * Starts as an empty series on an M5 clock until loadCandles swaps in a loaded one.
     */
    private val chart = MutableStateFlow(ChartDataState(series = BarSeries(CandleClock(Timeframe.M5))))

    /** Last quote seen; null until the first quote arrives. */
    private var lastQuote: QuoteDto? = null

    /**
     * signedIn is taken from accountId's value once, at construction; an empty account id counts
     * as signed out.
     */
    private val pageState: StateFlow<InstrumentPageState> =
        MutableStateFlow(
            InstrumentPageState(
                signedIn = accountId.value.isNotEmpty(),
            )
        )

    /**
     * Zero means no background time is recorded; onForeground reads this value and resets it.
     */
    private var backgroundAt: Long = 0L
    /**
     * Both jobs are cancelled by loadCandles before it starts a new load.
     */
    private var chartJob: Job? = null
    private var olderJob: Job? = null
    /**
     * Changes only when a quote carries a new time, not on every quote.
     */
    private var lastTickReceivedAt: Long = 0L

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
        if (away < 5000L) return
        viewModelScope.launch { loadDetail(accountId.value, forceRefresh = true) }
        viewModelScope.launch { settings.refresh() }
        val state = chart.value
        if (state.loading) return // a load is already on it
        // With a 300000 ms bar, 50 bars come to 15000000 ms, so a longer absence reloads instead
        // of resyncing.
        if (state.error != null || away > barDurationMs(state.series.clock.timeframe) * 50) {
            loadCandles(state.timeframe)
        } else {
            resync()
        }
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

    private suspend fun loadDetail(
        accountId: String,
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
                chart.update { it.copy(timeframe = timeframe, loading = true, error = null, staleMarketData = false) }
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
                                empty = series.size == 0,
                                live = false,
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
}
