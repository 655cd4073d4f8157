/*
 * Turns the stored price alerts into screen state and handles refresh, delete and restore. The
 * alert list feeds two paths. Its active symbols choose which quotes are watched, and the list
 * itself is combined with the catalogue, those quotes, the refresh status and the sign-in flag
 * into one PriceAlertsUiState. refresh writes status, which the state reads to show a spinner or
 * error only when no alerts are held. delete and restore report results through two buffered
 * channels instead of state, so each notice is received once.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.PriceAlertStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

/**
 * Drives the price-alerts list: combines the alerts with the instrument catalogue and
 * live quotes for the active alerts' symbols.
 */
@HiltViewModel
class PriceAlertsViewModel @Inject constructor(
    private val alerts: PriceAlertRepository,
    private val quotes: QuoteRepository,
    instruments: InstrumentRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Outcome of the latest refresh; the defaults mean idle with no error.
     */
    private data class LoadStatus(
        val loading: Boolean = false,
        val error: TradeError? = null,
    )

    /**
     * Written only by refresh and read by state, so a refresh result reaches the screen through
     * the combine.
     */
    private val status = MutableStateFlow(LoadStatus())

    /** One-shot notices for deletions and failed deletes or restores. */
    private val _messages = Channel<TradeMessage>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each message to a single collector, and the buffer lets send return
     * without waiting for one.
     */
    val messages: Flow<TradeMessage> = _messages.receiveAsFlow()

    // Only the active alerts' symbols are watched; `distinctUntilChanged` avoids
    // resubscribing while that set stays the same.
    @OptIn(ExperimentalCoroutinesApi::class)
    private val liveQuotes = alerts.alerts
        .map { list -> list.filter { it.status == PriceAlertStatus.ACTIVE }.mapTo(HashSet()) { it.symbol } }
        .distinctUntilChanged()
        .transformLatest { symbols -> emitAll(quotes.watch(symbols)) }
        .onStart { emit(emptyMap()) }

    /**
     * combine emits only after all five sources have emitted once; the empty map from liveQuotes'
     * onStart lets the first state appear before any quote arrives. Any later emission from a
     * source rebuilds the whole state.
     */
    val state: StateFlow<PriceAlertsUiState> =
        combine(alerts.alerts, instruments.observe(), liveQuotes, status, sessionRepository.isSignedIn) { list, catalogue, live, load, signedIn ->
            val bySymbol = catalogue.associateBy { it.symbol }
            // Keeps the repository's order; each alert is paired with its catalogue entry and the
            // best quote available.
            val items = list.map { alert ->
                val instrument = bySymbol[alert.symbol]
                // `live` only holds the watched (active) symbols; fall back to the
                // last known quote for the rest.
                val quote = live[alert.symbol] ?: quotes.quotes.value[alert.symbol]
                AlertItem(
                    alert = alert,
                    // Prefer the instrument catalogue so a triggered alert (whose symbol
                    // is never watched live) still formats right.
                    digits = instrument?.digits ?: quote?.digits ?: DEFAULT_DIGITS,
                    logoUrl = instrument?.logoUrl,
                    quote = quote,
                )
            }
            // Both flags are masked while alerts are held. For example, a failed refresh with
            // three stored alerts still shows those three with no error.
            PriceAlertsUiState(
                signedIn = signedIn,
                loading = load.loading && list.isEmpty(),
                // The error is only shown when there is nothing cached to show.
                loadError = load.error.takeIf { list.isEmpty() },
                active = items.filter { it.alert.status == PriceAlertStatus.ACTIVE },
                past = items.filter { it.alert.status != PriceAlertStatus.ACTIVE },
            )
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), PriceAlertsUiState())

    init {
        refresh()
    }

    /** Active alerts removed by [delete], so the screen can offer to [restore] them. */
    private val _deleted = Channel<PriceAlertDto>(Channel.BUFFERED)
    /**
     * Fed only by a successful delete of an ACTIVE alert.
     */
    val deleted: Flow<PriceAlertDto> = _deleted.receiveAsFlow()

    /**
     * Each launch sets loading and then replaces the whole LoadStatus, so a success also clears an
     * earlier error.
     */
    fun refresh() {
        viewModelScope.launch {
            status.value = LoadStatus(loading = true)
            status.value = LoadStatus(error = (alerts.refresh() as? ApiResult.Failure)?.let(TradeError::of))
        }
    }

    /** Routes on status: a still-armed alert is reversible, so it gets the undo affordance. */
    fun delete(alert: PriceAlertDto) {
        viewModelScope.launch {
            // The alert passed in is used afterwards only for its status and for the undo event;
            // the repository is asked to delete by id.
            when (val result = alerts.delete(alert.id)) {
                is ApiResult.Success -> when (alert.status) {
                    // The full DTO is sent so restore can resubmit it unchanged.
                    PriceAlertStatus.ACTIVE -> _deleted.send(alert)
                    else -> _messages.send(TradeMessage.AlertDeleted)
                }
                is ApiResult.Failure -> _messages.send(TradeMessage.Failed(TradeError.of(result)))
            }
        }
    }

    /**
     * Only failure is reported here. On success, nothing is emitted from this method.
     */
    fun restore(alert: PriceAlertDto) {
        viewModelScope.launch {
            (alerts.restore(alert) as? ApiResult.Failure)?.let {
                _messages.send(TradeMessage.Failed(TradeError.of(it)))
            }
        }
    }

    /**
     * Constants for precision fallback and for the sharing timeout used by stateIn.
     */
    private companion object {
        /** Used when neither the instrument catalogue nor a quote supplies precision. */
        const val DEFAULT_DIGITS = 5

        // How long the state stays shared after the last subscriber leaves.
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
