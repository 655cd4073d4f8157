/*
 * Holds the Discover screen's section state in one MutableStateFlow and exposes it merged with the
 * repository's instrument list. Each loader marks its section Loading, calls a repository, then
 * writes Loaded or Failed, and returns its Job so the startup batch and refresh can wait with
 * joinAll. Movers, signals and news keep their last Job and cancel it before starting again, and
 * their filter setters write the new filter before reloading, because the loaders read it from the
 * state. Signals are first loaded by the session collector, not by the startup batch.
 */
package com.brinolix.client.feature.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.data.MarketMoversRepository
import com.brinolix.client.feature.discover.domain.CalendarTimeline
import com.brinolix.client.feature.discover.domain.ContentTaxonomy

import dagger.hilt.android.lifecycle.HiltViewModel

import java.time.Duration
import java.time.Instant

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Drives the Discover screen: it fans out to every feed concurrently and keeps each section's load
 * independent, so one feed failing — say the calendar — never blanks the rest of the page.
 */
@HiltViewModel
class DiscoverViewModel @Inject constructor(
    private val contentRepository: DiscoverContentRepository,
    private val moversRepository: MarketMoversRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * The single store for every section's state. Loaders change it only through update, which
     * applies each change to the latest value, so parallel loads each replace their own field
     * without losing another's write.
     */
    private val local = MutableStateFlow(DiscoverUiState())

    // The local section state merged with the latest instrument snapshot.
    val uiState: StateFlow<DiscoverUiState> =
        combine(local, moversRepository.instruments) { state, instruments ->
            state.copy(instruments = instruments)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), DiscoverUiState())

    // The in-flight tab-load jobs, so a rapid re-tab cancels its predecessor rather than racing it.
    private var moversJob: Job? = null
    private var signalsJob: Job? = null
    private var newsJob: Job? = null

    init {
        // Warm the instrument index; runs once, concurrently with the loads.
        viewModelScope.launch { moversRepository.ensureInstruments() }
        // Re-load signals whenever auth flips. distinctUntilChanged keeps an unchanged session from
        // re-firing it.
        viewModelScope.launch {
            // The first emission also starts the initial signals load, so the batch below leaves
            // signals out.
            sessionRepository.isSignedIn().distinctUntilChanged().collect { signedIn ->
                local.update { it.copy(signedIn = signedIn) }
                // signedIn must be written before this call because loadSignals reads it from
                // local.value; in the other order it would load for the previous session.
                loadSignals()
            }
        }
        // Signals are loaded by the session collector above.
        viewModelScope.launch {
            listOf(loadMostTraded(), loadMovers(), loadEvents(), loadAnalysis(), loadNews()).joinAll()
        }
    }

    /** Pull-to-refresh: re-fires every feed concurrently and clears the refresh indicator on settle. */
    fun refresh() {
        // While a refresh is running, further pulls are ignored. Only this launch clears the
        // indicator.
        if (local.value.refreshing) return
        viewModelScope.launch {
            local.update { it.copy(refreshing = true) }
            // loadSignals cancels any signals job still in flight. joinAll still returns when a
            // cancelled job completes, so the indicator is cleared even if a tab change replaces a
            // job mid-refresh.
            listOf(
                loadMostTraded(),
                loadMovers(),
                loadSignals(),
                loadEvents(),
                loadAnalysis(),
                loadNews(),
            ).joinAll()
            local.update { it.copy(refreshing = false) }
        }
    }

    fun setMoversDirection(direction: MoverDirection) {
        // Choosing the direction already shown does nothing. The loaded list stays and no request
        // is sent.
        if (direction == local.value.moversDirection) return
        local.update { it.copy(moversDirection = direction) }
        loadMovers()
    }

    fun setSignalsCategory(category: InstrumentCategory?) {
        // A null category is a selection of its own and equals a stored null, so choosing it again
        // also skips the reload.
        if (category == local.value.signalsCategory) return
        local.update { it.copy(signalsCategory = category) }
        loadSignals()
    }

    fun setNewsCategory(category: InstrumentCategory?) {
        // Same guard as the signals tab: the category is written first, then loadNews reads it.
        if (category == local.value.newsCategory) return
        local.update { it.copy(newsCategory = category) }
        loadNews()
    }

    fun retryMostTraded() {
        loadMostTraded()
    }

    fun retryMovers() {
        loadMovers()
    }

    fun retrySignals() {
        loadSignals()
    }

    fun retryEvents() {
        loadEvents()
    }

    fun retryAnalysis() {
        loadAnalysis()
    }

    fun retryNews() {
        loadNews()
    }

    /**
     * This loader keeps no job field. A retry during a load runs beside it, and whichever finishes
     * last sets the section.
     */
    private fun loadMostTraded(): Job = viewModelScope.launch {
        local.update { it.copy(mostTraded = SectionState.Loading) }
        val result = moversRepository.mostTraded(MarketPeriod.DAY, category = null, limit = FEED_CAROUSEL_SIZE)
        local.update { it.copy(mostTraded = result.toSection()) }
    }

    private fun loadMovers(): Job {
        moversJob?.cancel()
        // The direction is read before the launch, so the request uses the value that
        // setMoversDirection just wrote, not whatever it is when the coroutine starts.
        val direction = local.value.moversDirection
        val job = viewModelScope.launch {
            local.update { it.copy(movers = SectionState.Loading) }
            val result = moversRepository.movers(
                direction = direction,
                period = MarketPeriod.DAY,
                category = null,
                limit = FEED_ROWS,
            )
            local.update { it.copy(movers = result.toSection()) }
        }
        // The job is stored so the next call can cancel this one. Only the latest direction's
        // request is left running.
        moversJob = job
        return job
    }

    private fun loadSignals(): Job {
        signalsJob?.cancel()
        // One snapshot supplies both signedIn and signalsCategory, so the check and the request
        // match the state that triggered this load.
        val snapshot = local.value
        val job = viewModelScope.launch {
            if (!snapshot.signedIn) {
                // Only a signed-in viewer reaches the feed fetch; everyone else gets the sign-in prompt.
                local.update { it.copy(signals = SectionState.Failed(DiscoverError.SignInRequired)) }
                // A signed-out viewer gets a settled Failed section at once, with no network call
                // and no Loading step.
                return@launch
            }
            local.update { it.copy(signals = SectionState.Loading) }
            val result = contentRepository.signals(
                category = snapshot.signalsCategory,
                page = 1,
                pageSize = FEED_CAROUSEL_SIZE,
            )
            // This is the same mapping as toPageSection: the page's items, or the failure
            // converted by DiscoverError.of.
            local.update {
                it.copy(
                    signals = when (result) {
                        is ApiResult.Success -> SectionState.Loaded(result.data.items)
                        is ApiResult.Failure -> SectionState.Failed(DiscoverError.of(result))
                    },
                )
            }
        }
        signalsJob = job
        return job
    }

    private fun loadEvents(): Job = viewModelScope.launch {
        local.update { it.copy(events = SectionState.Loading) }
        // One instant sets both the request window and the filter. With now = T, the request asks
        // for T to T plus seven days, and T is passed as nowEpochMillis with a limit of three.
        val now = Instant.now()
        val result = contentRepository.events(from = now, to = now.plus(UPCOMING_WINDOW))
        local.update {
            it.copy(
                events = when (result) {
                    is ApiResult.Success -> SectionState.Loaded(
                        CalendarTimeline.upcoming(result.data, nowMs = now.toEpochMilli(), limit = FEED_EVENTS),
                    )
                    is ApiResult.Failure -> SectionState.Failed(DiscoverError.of(result))
                },
            )
        }
    }

    private fun loadAnalysis(): Job = viewModelScope.launch {
        // Analysis has no filter and no job field. It always asks for the first page of
        // FEED_CAROUSEL_SIZE articles.
        local.update { it.copy(analysis = SectionState.Loading) }
        val result = contentRepository.articles(
            kind = ArticleKind.ANALYSIS,
            category = null,
            query = null,
            page = 1,
            pageSize = FEED_CAROUSEL_SIZE,
        )
        local.update { it.copy(analysis = result.toPageSection()) }
    }

    private fun loadNews(): Job {
        newsJob?.cancel()
        // Map the selected asset class to the article category filter.
        val category = ContentTaxonomy.articleCategory(local.value.newsCategory)
        // The category is resolved before the launch, so this request matches the tab selected
        // when it was started.
        val job = viewModelScope.launch {
            local.update { it.copy(news = SectionState.Loading) }
            val result = contentRepository.articles(
                kind = ArticleKind.NEWS,
                category = category,
                query = null,
                page = 1,
                pageSize = FEED_ROWS,
            )
            local.update { it.copy(news = result.toPageSection()) }
        }
        // The job is kept so a later setNewsCategory or retry cancels this request before starting
        // its own.
        newsJob = job
        return job
    }

    /** A plain-list feed result becomes a settled [SectionState]. */
    private fun <T> ApiResult<List<T>>.toSection(): SectionState<List<T>> = when (this) {
        is ApiResult.Success -> SectionState.Loaded(data)
        is ApiResult.Failure -> SectionState.Failed(DiscoverError.of(this))
    }

    /** A paginated feed result's items become a settled [SectionState]. */
    private fun <T> ApiResult<Paginated<T>>.toPageSection(): SectionState<List<T>> = when (this) {
        is ApiResult.Success -> SectionState.Loaded(data.items)
        is ApiResult.Failure -> SectionState.Failed(DiscoverError.of(this))
    }

    /**
     * Sizes shared by the loaders. A carousel section sends FEED_CAROUSEL_SIZE as its limit or
     * pageSize. Movers and news send FEED_ROWS. The calendar trims its results to FEED_EVENTS.
     */
    private companion object {
        // How many items the carousel feeds (most traded, signals, analysis) request.
        const val FEED_CAROUSEL_SIZE = 10

        // How many dense lead-row rows (movers, news) a vertical-feed section previews.
        const val FEED_ROWS = 5

        // How many event-lead rows the economic calendar shows.
        const val FEED_EVENTS = 3

        // Stop sharing the UI state shortly after the last subscriber leaves, so a backgrounded
        // screen doesn't keep it hot.
        const val STOP_TIMEOUT_MS = 5_000L

        // How far ahead the economic calendar looks.
        val UPCOMING_WINDOW: Duration = Duration.ofDays(7L)
    }
}
