/*
 * Holds the Insights tab state for one instrument symbol and fills its six sections from
 * InsightsSource into a single InsightsUiState flow. load and retry both go through start, which
 * launches one coroutine per section and keeps it in jobs. Signals, news, events and related load
 * once, while trackSentiment polls every minute and trackTechnical follows technicalRequest for as
 * long as its job lives. The technical gauge keeps a per-timeframe cache of a seeded BarSeries and
 * its last summary, re-rates on closed bars with a throttle, and drops results for a timeframe
 * that is no longer shown. Reminder taps go through reminderBusy, and their failures go out on the
 * messages channel.
 */
package com.brinolix.client.feature.trade.instrument.insights

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.chartmath.rating.TechnicalSummary
import com.brinolix.client.core.chartmath.rating.summarize
import com.brinolix.client.core.chartmath.series.BarSeries
import com.brinolix.client.core.chartmath.series.BarUpdate
import com.brinolix.client.core.chartmath.series.toBar
import com.brinolix.client.core.chartmath.time.CandleClock
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.InsightsSource
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.EventCurrencies
import com.brinolix.client.feature.trade.domain.RelatedInstruments
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Duration
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The Insights tab's state.
 *
 * Sections load lazily: nothing starts until the tab is opened ([load]), and a
 * section that is loading or already holds data is left alone - except the feeds
 * that must keep moving, which own a collector for the lifetime of the VM instead.
 *
 * Every section is a [Loadable]; [retry] runs a failed section again.
 */
@HiltViewModel
class InsightsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    internal val source: InsightsSource,
) : ViewModel() {

    /** The symbol is a nav argument; without it the tab has nothing to load. */
    val symbol: String = checkNotNull(savedStateHandle[SYMBOL_KEY]) { "symbol argument missing" }

    /** This instrument's catalogue row. Events need its currencies. */
    private var self: InstrumentListItemDto? = null

    /** True once the user picks a timeframe by hand; the chart then stops driving it. */
    private var technicalChosen = false

    /** Dispatcher the rating runs on; everything else runs on [viewModelScope]. */
    @VisibleForTesting
    internal var computation: CoroutineDispatcher = Dispatchers.Default

    /**
     * Epoch milliseconds. Replaceable so the time-driven rules - the history cache,
     * the events window - are testable without a real clock.
     */
    @VisibleForTesting
    internal var clock: () -> Long = { System.currentTimeMillis() }

    /**
     * Every section writes through _state.update, so concurrent section coroutines each apply
     * their change to the latest value instead of overwriting one another.
     */
    internal val _state = MutableStateFlow(InsightsUiState())
    val state: StateFlow<InsightsUiState> = _state.asStateFlow()

    /**
     * The buffered channel holds messages sent while nothing collects, up to its capacity.
     * receiveAsFlow hands each message to a single collector, so a message is shown once and not
     * replayed.
     */
    internal val _messages = Channel<TradeMessage>(Channel.BUFFERED)
    val messages: Flow<TradeMessage> = _messages.receiveAsFlow()

    /**
     * There is one job per section. start consults it so a section never runs two coroutines at
     * once. A finished one-shot load leaves an inactive job behind, so that section can be
     * launched again.
     */
    private val jobs = mutableMapOf<InsightSection, Job>()

    /** History and last summary per loaded timeframe. */
    private val technicalSeries = mutableMapOf<Timeframe, TechnicalCache>()

    /**
     * Drives the technical tracker.
     *
     * A retry keeps the same timeframe, and a StateFlow never re-emits a value it
     * already holds, so [retry] bumps attempt to make [trackTechnical] restart.
     */
    private val technicalRequest = MutableStateFlow(TechnicalRequest(Timeframe.H1, 0))

    /**
     * Loads [section] if it is idle or failed. A section that is loading or already
     * showing data is left untouched.
     */
    fun load(section: InsightSection) {
        // Only Idle and Failed lead to start. Loading and Ready return without doing anything, so
        // repeated tab opens do not refetch.
        when (sectionState(section)) {
            is Loadable.Idle, is Loadable.Failed -> start(section)
            is Loadable.Loading, is Loadable.Ready -> Unit
        }
    }

    /** Re-runs a section that failed - or fetches it if it was never started. */
    fun retry(section: InsightSection) {
        // The technical tracker restarts itself whenever the request changes.
        if (section == InsightSection.TECHNICAL) {
            // Dropping the cache makes the restarted tracker fetch the history again.
            technicalSeries.remove(technicalRequest.value.timeframe)
            // This gives the request a new value even when the timeframe is unchanged. The running
            // collectLatest in trackTechnical then cancels its current block and starts over, and
            // with the cache entry removed it fetches the history again.
            technicalRequest.update { it.copy(attempt = it.attempt + 1) }
        } else {
            // For the other sections, start is a no-op while their job is still active, so a retry
            // during a running sentiment loop has no effect.
            start(section)
        }
    }

    /**
     * Lets the shared chart timeframe drive the gauge - "the same window the user
     * is looking at". Only the default selection does this; a deliberate pick
     * survives a timeframe change on the chart.
     */
    fun followChartTimeframe(chartTimeframe: Timeframe) {
        // Once the user has picked a timeframe by hand, chart changes are ignored for the rest of
        // this view model's life.
        if (technicalChosen) return
        // A chart timeframe outside TECHNICAL_TIMEFRAMES falls back to H1. For example, a D1 chart
        // drives D1, while any unlisted timeframe shows H1.
        setTechnicalTimeframe(if (chartTimeframe in TECHNICAL_TIMEFRAMES) chartTimeframe else Timeframe.H1)
    }

    /** User selection of the technical timeframe; the chart stops driving it afterwards. */
    fun selectTechnicalTimeframe(timeframe: Timeframe) {
        technicalChosen = true
        setTechnicalTimeframe(timeframe)
    }

    /** Switching to a timeframe already computed shows it instantly; otherwise wait. */
    private fun setTechnicalTimeframe(timeframe: Timeframe) {
        // Selecting the timeframe already requested changes nothing. This avoids resetting the
        // gauge to Loading and avoids restarting the tracker.
        if (technicalRequest.value.timeframe == timeframe) return
        // The new request is what trackTechnical collects. Its collectLatest cancels the old
        // timeframe's fetch and quote collector before starting the new one.
        technicalRequest.update { it.copy(timeframe = timeframe) }
        val cached = technicalSeries[timeframe]?.summary
        // The on-screen timeframe changes here, before the tracker runs. From then on,
        // setTechnical discards any late result that still carries the previous timeframe.
        _state.update { current ->
            current.copy(
                technical = TechnicalState(
                    timeframe = timeframe,
                    summary = if (cached != null) Loadable.Ready(cached) else Loadable.Loading,
                ),
            )
        }
    }

    /** Owns the history fetch and the live collector for one timeframe at a time. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    suspend fun trackTechnical() {
        // The destructuring takes only the timeframe. The attempt counter matters only because it
        // makes the emitted value differ. If no series comes back because the fetch failed, this
        // block ends and waits for the next request.
        technicalRequest.collectLatest { (timeframe) ->
            val series = technicalSeriesFor(timeframe) ?: return@collectLatest
            // "Recomputed on new closed bar": the loaded series rates once now,
            // then rates again only when [BarUpdate.Added] fires - never on the
            // per-tick updates the series reports while a bar is still building.
            rate(timeframe, series)
            // The throttle window is measured from the end of the initial rating.
            var lastRatedAt = clock()
            var ratingInFlight = false

            // Only this symbol's quote is used. Maps without it are dropped, and a quote equal to
            // the previous one is skipped, so the series does not ingest the same quote twice.
            source.quotes
                .map { quotes -> quotes[symbol] }
                .filterNotNull()
                .distinctUntilChanged()
                .collect { quote ->
                    val update = series.ingestQuote(quote).takeIf { it is BarUpdate.Added }
                        ?: return@collect
                    // A closed bar is skipped while a rating runs or within the throttle window.
                    if (ratingInFlight) return@collect
                    // For example, if the last rating ended at 10_000 ms and a bar closes at
                    // 13_000 ms, the gap of 3_000 ms is under 5_000 ms and that close is not
                    // rated. The next close after 15_000 ms is rated.
                    if (clock() - lastRatedAt < TECHNICAL_THROTTLE_MS) return@collect
                    ratingInFlight = true
                    try {
                        rate(timeframe, series)
                        // lastRatedAt is only advanced after a rating returns. A rating that
                        // throws leaves the throttle window where it was.
                        lastRatedAt = clock()
                    } finally {
                        ratingInFlight = false
                    }
                }
        }
    }

    /**
     * The 60-second refresh loop, run for the VM's lifetime. A failed refresh
     * keeps the last good reading on screen rather than blanking a value the user
     * is watching move - [Loadable.Failed] without data is reserved for "never had
     * anything to show".
     */
    suspend fun trackSentiment() {
        // Only Idle becomes Loading. A restarted loop leaves a previous Ready or Failed value on
        // screen until the first new result arrives.
        _state.update { s -> if (s.sentiment is Loadable.Idle) s.copy(sentiment = Loadable.Loading) else s }
        while (true) {
            val result = source.sentiment(symbol)
            _state.update { current ->
                current.copy(
                    sentiment = when (result) {
                        is ApiResult.Success -> Loadable.Ready(result.data)
                        is ApiResult.Failure -> if (current.sentiment is Loadable.Ready) {
                            // Keeping the old Ready value means a failure after a success is never
                            // shown on screen.
                            current.sentiment
                        } else {
                            Loadable.Failed(TradeError.of(result))
                        }
                    },
                )
            }
            // The delay starts after each fetch completes, so the period is 60 s plus the fetch
            // time. The loop ends only when its job is cancelled with viewModelScope.
            delay(SENTIMENT_REFRESH_MS)
        }
    }

    /** Live quotes for the related cards. */
    fun relatedQuotes(symbols: Set<String>): Flow<Map<String, QuoteDto>> =
        if (symbols.isEmpty()) flowOf(emptyMap()) else source.watchQuotes(symbols)

    /**
     * Sets a reminder for an event, or cancels it when one is already set. A second
     * tap while the call is in flight is ignored.
     */
    fun toggleReminder(event: EconomicEventDto) {
        // reminderBusy holds event ids, so a second tap on an event whose call is in flight
        // returns here.
        if (event.id in _state.value.reminderBusy) return
        // Whether to cancel or set is decided from the event object passed in, not from state that
        // may change during the call.
        val cancel = event.reminderMinutesBefore != null
        _state.update { it.copy(reminderBusy = it.reminderBusy + event.id) }
        // applyReminder clears the busy mark whatever the outcome, patches the event on success
        // and sends a failure as a one-time message.
        viewModelScope.launch { applyReminder(cancel, event) }
    }

    /** Serves a timeframe from cache while young enough; otherwise (re)fetches and seeds. */
    private suspend fun technicalSeriesFor(timeframe: Timeframe): BarSeries? {
        // The same instant is stored as loadedAt, so a cache entry's age counts from the moment
        // the fetch started.
        val now = clock()
        technicalSeries[timeframe]?.let { cached ->
            if (now - cached.loadedAt < TECHNICAL_CACHE_MS) return cached.series
        }

        // A stale summary stays on the gauge while the refresh is in flight - the
        // gauge does not flash to loading on every minute-old timeframe revisit.
        val stale = technicalSeries[timeframe]?.summary
        // Revisiting a timeframe with a stale summary keeps that reading visible. Only a timeframe
        // that was never rated shows Loading.
        setTechnical(timeframe, stale?.let { Loadable.Ready(it) } ?: Loadable.Loading)

        // This requests the last 300 candles, which seed the series before any live quote is
        // ingested.
        return when (val result = source.candles(symbol, timeframe, 300)) {
            is ApiResult.Success -> {
                val series = BarSeries(CandleClock(timeframe))
                // The whole series is replaced with the fetched candles, so a refetch does not mix
                // old bars with new ones.
                series.replaceAll(result.data.candles.map { it.toBar() })
                // Keep the summary: the re-rate that follows replaces it, and the
                // gauge should hold the old reading - not blank - over that gap.
                technicalSeries[timeframe] = TechnicalCache(
                    series = series,
                    loadedAt = now,
                    summary = technicalSeries[timeframe]?.summary,
                )
                series
            }
            is ApiResult.Failure -> {
                // Returning null after a failure makes the caller's collectLatest block end
                // without a live collector. Only a new request, such as a retry, tries again.
                setTechnical(timeframe, Loadable.Failed(TradeError.of(result)))
                null
            }
        }
    }

    /**
     * Scores the series on [computation]. The result is stored on the cache: a
     * timeframe revisit within the cache window shows the reading instantly, no
     * re-rating.
     *
     * Suspends until the rating lands.
     */
    internal suspend fun rate(timeframe: Timeframe, series: BarSeries) {
        // summarize works from snapshot() rather than the live series, which keeps ingesting
        // quotes on the collector while the rating runs on computation.
        val snapshot = series.snapshot()
        val summary = withContext(computation) { summarize(snapshot) }

        // The summary is stored only when a cache entry exists, so that a timeframe revisit within
        // the cache window can show it at once.
        technicalSeries[timeframe]?.let { technicalSeries[timeframe] = it.copy(summary = summary) }
        // If the user has switched timeframes while the rating ran, setTechnical drops this
        // result.
        setTechnical(timeframe, Loadable.Ready(summary))
    }

    /** Only touches the gauge that is still on screen; a result for another timeframe is dropped. */
    private fun setTechnical(timeframe: Timeframe, summary: Loadable<TechnicalSummary>) {
        _state.update { current ->
            if (current.technical.timeframe == timeframe) {
                current.copy(technical = TechnicalState(timeframe, summary))
            } else {
                current
            }
        }
    }

    /** Current lifecycle state of [section]. */
    private fun sectionState(section: InsightSection): Loadable<*> {
        // The technical section's lifecycle is read from the gauge summary of whichever timeframe
        // is currently shown.
        val state = _state.value
        return when (section) {
            InsightSection.TECHNICAL -> state.technical.summary
            InsightSection.SENTIMENT -> state.sentiment
            InsightSection.SIGNALS -> state.signals
            InsightSection.EVENTS -> state.events
            InsightSection.NEWS -> state.news
            InsightSection.RELATED -> state.related
        }
    }

    /**
     * This is the single launcher for every section. load and retry decide whether to call it, and
     * it keeps the job so later calls can tell whether the section is running.
     */
    private fun start(section: InsightSection) {
        // An active job means the section is already running, so nothing new is launched.
        // Completed one-shot loads pass this check.
        if (jobs[section]?.isActive == true) return
        jobs[section] = viewModelScope.launch {
            when (section) {
                // trackTechnical and trackSentiment never return on their own, so their jobs stay
                // active until viewModelScope is cancelled.
                InsightSection.TECHNICAL -> trackTechnical()
                InsightSection.SENTIMENT -> trackSentiment()
                InsightSection.SIGNALS -> {
                    // Only Idle becomes Loading, so a retry after a failure keeps the Failed value
                    // visible until the new result replaces it.
                    _state.update { s -> if (s.signals is Loadable.Idle) s.copy(signals = Loadable.Loading) else s }
                    val result = source.signals(symbol, pageSize = LIST_SIZE)
                    // Either outcome replaces the section. A success is cut to the first LIST_SIZE
                    // items, for example five signals become the first three.
                    _state.update { it.copy(signals = result.toLoadable { signals -> signals.take(LIST_SIZE) }) }
                }
                InsightSection.EVENTS -> loadEvents()
                InsightSection.NEWS -> {
                    _state.update { s -> if (s.news is Loadable.Idle) s.copy(news = Loadable.Loading) else s }
                    val result = source.news(symbol, pageSize = LIST_SIZE)
                    _state.update { it.copy(news = result.toLoadable { news -> news.take(LIST_SIZE) }) }
                }
                InsightSection.RELATED -> loadRelated()
            }
        }
    }

    internal suspend fun loadEvents() {
        _state.update { it.copy(events = Loadable.Loading) }
        // The instrument's catalogue row is needed for its currencies. A failed lookup fails the
        // events section, but a missing row does not.
        val instrument = when (val found = self()) {
            is ApiResult.Success -> found.data
            is ApiResult.Failure -> {
                _state.update { it.copy(events = Loadable.Failed(TradeError.of(found))) }
                return
            }
        }

        // No catalogue row or no currencies: this instrument has no events, which
        // is an answer, not a failure.
        val currencies = instrument?.let { EventCurrencies.of(it.baseCurrency, it.quoteCurrency) }.orEmpty()
        // An empty currency set is treated as an answer, so the section shows an empty Ready list
        // without calling source.events.
        if (currencies.isEmpty()) {
            _state.update { it.copy(events = Loadable.Ready(emptyList())) }
            return
        }

        // The current time from clock is used both for the request window and for the filtering
        // below, so both rest on the same instant.
        val now = Instant.ofEpochMilli(clock())
        // The window runs from now to now plus EVENTS_WINDOW, which is seven days ahead.
        val result = source.events(currencies, now, now.plus(EVENTS_WINDOW))
        _state.update {
            it.copy(
                events = result.toLoadable { events ->
                    InsightsRules.upcomingEvents(events, now.toEpochMilli())
                },
            )
        }
    }

    /**
     * The catalogue is fetched fresh here rather than through self(), and the instrument's own row
     * is looked up in that same list.
     */
    internal suspend fun loadRelated() {
        _state.update { it.copy(related = Loadable.Loading) }
        val catalogue = when (val result = source.catalogue()) {
            is ApiResult.Success -> result.data
            is ApiResult.Failure -> {
                _state.update { it.copy(related = Loadable.Failed(TradeError.of(result))) }
                return
            }
        }

        val own = catalogue.firstOrNull { it.symbol == symbol }
        // If the symbol is not in the catalogue, there are no related instruments and the section
        // shows an empty Ready list.
        val related = own?.let { RelatedInstruments.of(it, catalogue) }.orEmpty()

        // Sparklines are only requested when there are related instruments; a card
        // without sparkline data still renders, with an empty line.
        val sparklines = if (related.isEmpty()) {
            emptyMap()
        } else {
            // A sparkline call is made only when there are related symbols, and it asks for all of
            // them in one request.
            source.sparklines(related.map { it.symbol })
        }

        // A symbol missing from the sparkline map still gets a card, built with an empty list.
        _state.update {
            it.copy(
                related = Loadable.Ready(
                    related.map { instrument ->
                        RelatedCard(instrument, sparklines[instrument.symbol].orEmpty())
                    },
                ),
            )
        }
    }

    /** Cached after the first catalogue lookup that finds this instrument. */
    private suspend fun self(): ApiResult<InstrumentListItemDto?> {
        // A found row is cached and returned without a network call.
        self?.let { return ApiResult.Success(it) }
        return when (val result = source.catalogue()) {
            is ApiResult.Success -> {
                val match = result.data.firstOrNull { it.symbol == symbol }
                // When no row matches, self stays null, so the next call queries the catalogue
                // again. A failure is passed through and is not cached either.
                self = match
                ApiResult.Success(match)
            }
            is ApiResult.Failure -> result
        }
    }

    /**
     * This maps an API result to a section state, applying map only to successful data. A failure
     * becomes Failed with its TradeError.
     */
    private inline fun <T, R> ApiResult<T>.toLoadable(map: (T) -> R): Loadable<R> = when (this) {
        is ApiResult.Success -> Loadable.Ready(map(data))
        is ApiResult.Failure -> Loadable.Failed(TradeError.of(this))
    }

    /**
     * The 60s history cache. [summary] is kept alongside the series so a switch
     * back to a timeframe shows its last reading while the cache window is open.
     */
    private data class TechnicalCache(
        val series: BarSeries,
        val loadedAt: Long,
        val summary: TechnicalSummary?,
    )

    /**
     * One technical reading request. Carrying [attempt] in the value is what makes
     * a retry restart the tracker: same [timeframe], new value, collectLatest cycles.
     */
    private data class TechnicalRequest(
        val timeframe: Timeframe,
        val attempt: Int,
    )

    /**
     * These are the tab's limits and timings. The cache, throttle and events rules measure their
     * intervals against clock.
     */
    companion object {
        /** Nav arg key. */
        const val SYMBOL_KEY = "symbol"

        /** Top-3 sections ("Signals (top 3)", "News (top 3)"). */
        const val LIST_SIZE = 3

        /** Cache window for a cached timeframe. */
        const val TECHNICAL_CACHE_MS = 60_000L

        /** Minimum gap between two re-ratings while bars keep closing. */
        const val TECHNICAL_THROTTLE_MS = 5_000L

        /** "Sentiment refresh loop 60s". */
        const val SENTIMENT_REFRESH_MS = 60_000L

        /** How far ahead events are listed. */
        val EVENTS_WINDOW: Duration = Duration.ofDays(7)

        /**
         * The timeframes this screen may show - what the picker offers and what the
         * chart is allowed to drive.
         */
        val TECHNICAL_TIMEFRAMES = listOf(Timeframe.M15, Timeframe.H1, Timeframe.H4, Timeframe.D1)

        /** Reminder lead time in minutes. */
        const val REMINDER_MINUTES = 15
    }
}
