/*
 * Builds the instrument info sheet's state by merging shared quote, live-account, alert and
 * session streams for one symbol with locally held load, day-open, hours-mode and undo facets.
 * Calling show sets the symbol, which restarts the merged stream through flatMapLatest and starts
 * a fetch of detail and the latest daily candle; retry reruns that fetch. Alert deletion goes to
 * the server first, then holds the deleted alert for a timed undo window that undoDelete ends by
 * restoring it.
 */
package com.brinolix.client.feature.trade.symbols

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.instrument.HoursMode
import com.brinolix.client.feature.trade.instrument.workingOrders
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Drives the instrument info sheet: fetches the symbol's detail (and trade-day
 * open via a daily-candle read) on [show], and merges them with the shared
 * [QuoteRepository] quote, the shared [TradeAccountRepository] live stream
 * (account-scoped positions + working orders), and the shared
 * [PriceAlertRepository] alerts, and stays truthful about the active account
 * and signed-in state.
 * Retryable detail load. Alert delete offers a short undo window.
 */
@HiltViewModel
class InstrumentInfoViewModel @Inject constructor(
    private val marketData: MarketDataRepository,
    private val accounts: TradeAccountRepository,
    private val quotes: QuoteRepository,
    private val alerts: PriceAlertRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Null until show runs, and state filters nulls, so collectors see only the default state
     * before then; once set it is always uppercase.
     */
    private val symbol = MutableStateFlow<String?>(null)
    /**
     * Load status paired with the latest detail. A failed fetch keeps the earlier detail in the
     * pair, so a retry does not blank the sheet.
     */
    private val detail = MutableStateFlow<Pair<InfoLoad, InstrumentDetailDto?>>(InfoLoad.LOADING to null)
    private val dayOpen = MutableStateFlow<Double?>(null)
    private val hoursMode = MutableStateFlow(HoursMode.UTC)
    /**
     * The alert offered for undo; cleared by the timer, by undoDelete, or by show.
     */
    private val deleted = MutableStateFlow<PriceAlertDto?>(null)
    private val alertError = MutableStateFlow<TradeError?>(null)

    /**
     * load cancels the previous job first, so a slow reply for an earlier symbol cannot overwrite
     * the current one.
     */
    private var loadJob: Job? = null
    /**
     * One timer for all deletions; a newer delete cancels the older timer, so only the latest
     * alert's window runs.
     */
    private var undoTimer: Job? = null

    /** Every local facet folded into one five-way combine. */
    private data class LocalPart(
        val load: InfoLoad,
        val detail: InstrumentDetailDto?,
        val dayOpen: Double?,
        val hoursMode: HoursMode,
        val deleted: PriceAlertDto?,
        val alertError: TradeError?,
    )

    /**
     * The outer combine already uses five flows, the largest typed overload, so the local facets
     * are folded into one flow to fit.
     */
    private val local = combine(detail, dayOpen, hoursMode, deleted, alertError) { d, o, h, del, err ->
        LocalPart(d.first, d.second, o, h, del, err)
    }

    /**
     * Each new symbol drops the previous symbol's subscriptions. The quote is seeded from the
     * cached map so a price shows before watch emits, and upstream stays alive five seconds after
     * the last collector leaves.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val state: StateFlow<InstrumentInfoUiState> = symbol.filterNotNull().flatMapLatest { sym ->
        combine(
            quotes.watch(setOf(sym)).map { it[sym] }.onStart { emit(quotes.quotes.value[sym]) },
            accounts.live,
            alerts.activeFor(sym),
            sessionRepository.isSignedIn,
            local,
        ) { quote, live, sym2alerts, signedIn, local ->
            // No live account → empty lists.
            val positions = live?.positions.orEmpty().filter { it.symbol.equals(sym, ignoreCase = true) }
            // Matching ignores case, so a row stored as "abc" still belongs to symbol "ABC"; the
            // filtered orders are passed through workingOrders before reaching the state.
            val pending = live?.orders.orEmpty().filter { it.symbol.equals(sym, ignoreCase = true) }
            InstrumentInfoUiState(
                symbol = sym,
                signedIn = signedIn,
                load = local.load,
                detail = local.detail,
                quote = quote,
                dayOpen = local.dayOpen,
                positions = positions,
                orders = workingOrders(pending),
                currency = live?.account?.currency ?: "",
                alerts = sym2alerts,
                deletedAlert = local.deleted,
                alertError = local.alertError,
                hoursMode = local.hoursMode,
            )
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), InstrumentInfoUiState())

    /** Open the sheet for [symbol], (re)loading when the symbol changes. */
    fun show(symbol: String) {
        val upper = symbol.uppercase()
        // Reopening the same symbol does nothing unless its last load failed; for example
        // show("abc") after a ready "ABC" returns here, while after a failure it reloads.
        if (this.symbol.value == upper && detail.value.first != InfoLoad.FAILED) return
        this.symbol.value = upper
        // Undo and error belong to the previous view, so they are cleared before loading.
        deleted.value = null
        alertError.value = null
        load(upper)
    }

    fun retry() {
        // Reloads whatever symbol is set, in any load state; before show it does nothing.
        symbol.value?.let { load(it) }
    }

    fun setHoursMode(mode: HoursMode) { hoursMode.value = mode }

    /** Delete on the server, then offer undo for [UNDO_WINDOW_MS]. */
    fun deleteAlert(alert: PriceAlertDto) {
        viewModelScope.launch {
            // The undo entry is only offered after the server confirms; a failure sets the error
            // instead.
            when (val r = alerts.delete(alert.id)) {
                is ApiResult.Success -> {
                    alertError.value = null
                    deleted.value = alert
                    undoTimer?.cancel()
                    undoTimer = launch {
                        delay(UNDO_WINDOW_MS)
                        // The id check stops this timer from clearing an alert that a later delete
                        // put in its place.
                        if (deleted.value?.id == alert.id) deleted.value = null
                    }
                }
                is ApiResult.Failure -> alertError.value = TradeError.of(r)
            }
        }
    }

    /** Undo: restore the just-deleted alert. */
    fun undoDelete() {
        // The undo entry disappears at once, before the restore request finishes.
        val restore = deleted.value ?: return
        deleted.value = null
        undoTimer?.cancel()
        viewModelScope.launch {
            // Success yields null here, which also clears any earlier alert error.
            val err = (alerts.restore(restore) as? ApiResult.Failure)?.let { TradeError.of(it) }
            alertError.value = err
        }
    }

    private fun load(sym: String) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Fresh symbol → fresh view; a retry of the same symbol keeps
            // rendering whatever detail already arrived.
            if (detail.value.second?.symbol?.equals(sym, ignoreCase = true) != true) {
                detail.value = InfoLoad.LOADING to null
                dayOpen.value = null
            } else {
                detail.value = InfoLoad.LOADING to detail.value.second
            }
            // Uses the active account id at call time. The day-open read below runs whatever this
            // returns, and if it fails dayOpen keeps its value: null for a fresh symbol, the
            // earlier open on a retry.
            detail.value = when (val r = marketData.instrument(sym, accounts.activeAccountId.value)) {
                is ApiResult.Success -> InfoLoad.READY to r.data
                is ApiResult.Failure -> InfoLoad.FAILED to detail.value.second
            }
            // Trade-day open = open of the latest daily candle.
            (marketData.candles(sym, Timeframe.D1, 1) as? ApiResult.Success)
                ?.data?.candles?.lastOrNull()?.open?.let { dayOpen.value = it }
        }
    }

    private companion object {
        /**
         * How long the state stream keeps its upstream subscriptions after the last collector
         * leaves.
         */
        const val STOP_TIMEOUT_MS = 5_000L
        /**
         * How long a deleted alert stays offered for undo.
         */
        const val UNDO_WINDOW_MS = 6_000L
    }
}
