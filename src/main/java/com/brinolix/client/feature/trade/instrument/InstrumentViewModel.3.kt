/*
 * Drives one instrument's chart screen. It builds the chart model from the page state and the
 * saved chart layout, loads candles per timeframe, and persists the user's chart choices. Those
 * choices go to preferences, the client settings repository and the chart view store, each write
 * launched on viewModelScope. Failures reach the UI once through the events channel. The
 * proChartView flag picks which saved view (pro or regular) receives display, volume and favorite
 * edits, so those edits follow the last useProChartView call. Trading overlays refresh only while
 * some caller collects runChartOverlays.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ChartCallbacks
import com.brinolix.client.core.chart.ChartLive
import com.brinolix.client.core.chart.ChartModel
import com.brinolix.client.core.chart.DisplayOptions
import com.brinolix.client.core.chart.VolumeMode
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.model.ChartType
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.ChartLayoutData
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradePreferencesStore
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.instrument.chart.TimeframeFavorites
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingController
import com.brinolix.client.feature.trade.instrument.trading.ProtectionDefaults
import com.brinolix.client.feature.trade.instrument.trading.ProtectionScale
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class InstrumentViewModel(
    private val preferences: TradePreferencesStore,
    private val clientSettings: ClientSettingsRepository,
    private val chartViews: ChartViewStore,
    val symbol: String,
    val chartLive: ChartLive,
    val chartLayout: StateFlow<ChartLayoutData>,
    /** The selected account id. */
    private val accountId: StateFlow<String>,
    val quote: StateFlow<QuoteDto>,
    val pageState: StateFlow<InstrumentPageState>,
    private val chartTrading: ChartTradingController,
    val chartCallbacks: ChartCallbacks,
) : ViewModel() {

    /** Visible candle time bounds, used for the visible-range band of [protectionScale]. */
    private var visibleFromMs = 0L
    /**
     * Both bounds start at 0, so protectionScale passes a 0 to 0 range until they are assigned.
     */
    private var visibleToMs = 0L

    /** The loaded chart series with its timeframe, loading and error state. */
    private val chart = MutableStateFlow(ChartDataState())

    /**
     * The chart type as this workspace last chose it, shown the instant it changes.
     * Persisted by [selectChartType].
     */
    private val localChartType = MutableStateFlow<ChartType?>(null)

    /** Whether this Trade tab has entered the pro chart surface. */
    private val proChartView = MutableStateFlow(false)

    /**
     * The buffered channel lets send proceed with no collector until the buffer fills, and
     * receiveAsFlow hands each event to only one collector.
     */
    internal val _events = Channel<TradeEvent>(Channel.BUFFERED)
    val events: Flow<TradeEvent> = _events.receiveAsFlow()

    /** The chart's content, rebuilt from the page state and the saved chart layout. */
    val chartModel: StateFlow<ChartModel?> =
        combine(pageState, chartLayout, ::chartModelOf)
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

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
}
