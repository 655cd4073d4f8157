/*
 * Keeps one instrument's chart state and the actions the chart screen triggers. The chart flow
 * holds the bar series and the loading and boundary flags that loadOlder reads before paging
 * history backwards and updates afterwards. Each chart-view toggle reads the current layout flag
 * synchronously and then writes that layout's stored settings through chartViews in a coroutine.
 * Closing a position delegates to the chart trading controller, and barDurationMs converts a
 * timeframe into milliseconds.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chart.ObjectAction
import com.brinolix.client.core.chartmath.series.toBar
import com.brinolix.client.core.chartmath.series.SeriesChange
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.model.UpdateClientSettingsRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.instrument.chart.ChartIndicators
import com.brinolix.client.feature.trade.instrument.chart.ChartViewSettings
import com.brinolix.client.feature.trade.instrument.chart.ChartViewStore
import com.brinolix.client.feature.trade.instrument.trading.ChartTradingController
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InstrumentViewModel(
    val symbol: String,
    private val marketData: MarketDataRepository,
    private val chartTrading: ChartTradingController,
    private val chartViews: ChartViewStore,
) : ViewModel() {

    /**
     * Built on viewModelScope; loadOlder hands it every series change so indicator values follow
     * newly prepended bars.
     */
    private val indicators = ChartIndicators(viewModelScope)

    /**
     * Holds the series together with loading, loadingOlder, reachedStart and reachedLimit, which
     * together decide whether another older-bars request may start.
     */
    private val chart = MutableStateFlow(ChartDataState())

    // Trading-hours mode for the chart.
    private val hoursMode = MutableStateFlow(HoursMode.Full)

    // Whether the Pro chart layout is active; chart view settings are stored per layout.
    private val proChartView = MutableStateFlow(chartViews.startsOnProChartView())

    /** Toggles trade history in the current layout's chart view settings. */
    fun setTradeHistory(on: Boolean) {
        // The layout is read before launching, so the update targets the layout that was active
        // when the call was made, even if the flag changes before the coroutine runs.
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(showTradeHistory = on) } }
    }

    /** Toggles economic events in the current layout's chart view settings. */
    fun setEconomicEvents(on: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(showEconomicEvents = on) } }
    }

    /** Expands or collapses the drawing toolbar in the current layout's chart view settings. */
    fun setDrawingToolbar(expanded: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(drawingToolbar = expanded) } }
    }

    /** Toggles the trade panel in the current layout's chart view settings. */
    fun setTradePanel(on: Boolean) {
        val pro = proChartView.value
        viewModelScope.launch { chartViews.update(pro) { it.copy(showTradePanel = on) } }
    }

    /** Closes a position from the chart. */
    fun closePositionFromChart(positionId: String) {
        chartTrading.onObjectAction(positionId, ObjectAction.CLOSE)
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
        updateSettings(UpdateClientSettingsRequest(showPendingOrders = show)) { it.copy(showPendingOrders = show) }

    fun setShowPriceAlerts(show: Boolean) =
        updateSettings(UpdateClientSettingsRequest(showPriceAlerts = show)) { it.copy(showPriceAlerts = show) }

    /** Time of the last failed older-bars request, used for the retry cooldown. */
    private var olderFailedAt: Long = 0L

    /**
     * Tracks the running older-bars load so a second call cannot start a parallel request before
     * loadingOlder becomes visible in chart.
     */
    private var olderJob: Job? = null

    /**
     * Fetches the bars before the first loaded bar and prepends them to the series. Ignored
     * while the series is empty, while a load is in flight, once the start or the limit has
     * been reached, and for [OLDER_RETRY_COOLDOWN_MS] after a failure.
     */
    fun loadOlder() {
        val current = chart.value
        val series = current.series
        if (series.size == 0 || current.loading || current.loadingOlder ||
            current.reachedStart || current.reachedLimit) return
        // Example: a failure at 10_000 ms blocks a call at 13_000, since 3_000 < 5_000, and allows
        // one at 15_000 or later.
        if (olderJob?.isActive == true || System.currentTimeMillis() - olderFailedAt < OLDER_RETRY_COOLDOWN_MS) return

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
                    chartLive.setBarsRevision(series.revision)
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

    companion object {
        // Wait after a failed older-bars request before trying again.
        private const val OLDER_RETRY_COOLDOWN_MS = 5_000L

        /** Duration of one bar of the given timeframe, in milliseconds. */
        fun barDurationMs(timeframe: Timeframe): Long = when (timeframe) {
            // Fixed lengths are multiplied out from one minute, for example H4 = 4 × 3_600_000 =
            // 14_400_000 ms.
            Timeframe.M1 -> 60_000L
            Timeframe.M5 -> 5 * 60_000L
            Timeframe.M15 -> 15 * 60_000L
            Timeframe.M30 -> 30 * 60_000L
            Timeframe.H1 -> 60 * 60_000L
            Timeframe.H4 -> 4 * 60 * 60_000L
            Timeframe.D1 -> 24 * 60 * 60_000L
            Timeframe.W1 -> 7 * 24 * 60 * 60_000L
            // A month is always counted as 31 days, so MN1 is 2_678_400_000 ms whatever the
            // calendar month.
            Timeframe.MN1 -> 31 * 24 * 60 * 60_000L
        }
    }

    fun setHoursMode(mode: HoursMode) {
        // The mode is only stored in hoursMode; this method does nothing else with it.
        hoursMode.value = mode
    }
}
