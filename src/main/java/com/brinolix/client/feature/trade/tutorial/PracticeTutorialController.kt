/*
 * Holds the practice tutorial's state, restores it from a preferences DataStore on startup, and
 * writes back every distinct state afterwards. All changes go through change, which applies a
 * PracticeMachine transition to the latest state. The public step methods, host attach and detach,
 * and live position updates all feed that one path. A second coroutine watches the live demo
 * account and reports the ids of positions on the practice symbol. Until the saved state is
 * loaded, state is null and every transition is ignored.
 */
package com.brinolix.client.feature.trade.tutorial

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.MarketApi
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.feature.trade.data.AccountsStatus
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * App-wide owner of the practice tutorial's state machine.
 *
 * It restores the saved state and persists every change, reconciles the state with the live
 * demo positions on the practice symbol (see [PracticeMachine.positions]), and keeps track of
 * the hosts currently showing the tutorial.
 */
@Singleton
class PracticeTutorialController @Inject constructor(
    @ApplicationContext context: Context,
    private val accounts: TradeAccountRepository,
    private val marketApi: MarketApi,
    private val json: Json,
    private val scope: CoroutineScope
) {
    /**
     * DataStore allows only one active instance per file, so this store for "practice_tutorial"
     * depends on the class staying a singleton.
     */
    private val dataStore = PreferenceDataStoreFactory.create(
        produceFile = { context.preferencesDataStoreFile("practice_tutorial") }
    )

    // Null until the saved state has been read once, so nothing is ever persisted over it by accident.
    private val _state = MutableStateFlow<PracticeState?>(null)
    val state: StateFlow<PracticeState?> = _state.asStateFlow()

    /**
     * Every host currently attached ([attach]/[detach] maintain this), keyed by its token and
     * exposed as a list of entries.
     */
    private val _hosts = MutableStateFlow<Map<Long, PracticeHostEntry>>(emptyMap())
    /**
     * The list is shared eagerly, so it stays current without subscribers. Its order follows
     * insertion into the map, which is attach order.
     */
    val hosts: StateFlow<List<PracticeHostEntry>> =
        _hosts.map { it.values.toList() }.stateIn(scope, SharingStarted.Eagerly, emptyList())
    /**
     * Gives each attach a unique token, starting at 1, even when hosts attach from different
     * threads.
     */
    private val nextToken = AtomicLong()

    /**
     * Whether the active account is a demo account; null while the accounts are still loading.
     */
    val demo: StateFlow<Boolean?> = combine(accounts.activeAccount, accounts.status) { active, status ->
        when {
            // When an active account exists, only its type counts and the loading status is
            // ignored.
            active != null -> active.type == AccountType.DEMO
            // Loaded without an active account: not a demo.
            status == AccountsStatus.READY -> false
            // Still loading.
            else -> null
        }
    }.stateIn(scope, SharingStarted.Eagerly, null)

    init {
        // Restore persisted state, then write back every change.
        scope.launch {
            val prefs = dataStore.data.first()
            // Missing keys fall back to defaults. A stored step name that matches no PracticeStep
            // entry falls back to INTRO.
            val restored = PracticeState(
                running = prefs[RUNNING] ?: false,
                step = PracticeStep.entries.find { it.name == prefs[STEP] } ?: PracticeStep.INTRO,
                symbol = prefs[SYMBOL] ?: "EURUSD",
                baseline = prefs[BASELINE] ?: emptySet(),
                positionId = prefs[POSITION],
                offered = prefs[OFFERED] ?: false,
                completed = prefs[COMPLETED] ?: false
            )
            // Set before collecting, so the first save writes the restored values back, including
            // any defaults that filled missing keys.
            _state.value = restored
            _state.filterNotNull().distinctUntilChanged().collect { save(it) }
        }

        // While the tutorial runs on a synced demo account, derive which positions are on the
        // practice symbol and let the machine reconcile. Null means there is nothing to report;
        // an empty list means no positions.
        scope.launch {
            // combine waits for both flows, and _state starts null, so nothing reaches the machine
            // before the saved state is restored.
            combine(_state, accounts.live) { s, live ->
                val demo = live?.takeIf { it.synced && it.account.type == AccountType.DEMO }
                // distinctUntilChanged means the machine only sees changed lists. For example, if
                // [a, b] is open on EURUSD and a position opens on another symbol, the list stays
                // [a, b] and no transition runs.
                if (s == null || !s.running || demo == null) null
                else demo.positions
                    .filter { it.symbol.equals(s.symbol, ignoreCase = true) }
                    .map { it.id }
            }.distinctUntilChanged().collect { live ->
                if (live != null) change { PracticeMachine.positions(it, live) }
            }
        }
    }

    /** Resume a running practice, or start it with a symbol derived from what's open right now. */
    fun startOrResume() {
        scope.launch {
            // A call made before the restore finishes does nothing.
            val current = _state.value ?: return@launch
            if (current.running) change { PracticeMachine.resume(it) }
            else {
                // The quote request suspends, so the state may change in the meantime. change
                // applies the transition to whatever state is current once the request returns.
                val symbol = practiceSymbol()
                change { PracticeMachine.resumeOrStart(it, symbol) }
            }
        }
    }

    fun resume() = change { PracticeMachine.resume(it) }

    fun next(checks: PracticeChecks) = change { PracticeMachine.next(it, checks) }

    fun skip() = change { PracticeMachine.skip(it) }

    fun finish() = change { PracticeMachine.finish(it) }

    /** Register a host appearing; an order host opens the ticket in the state machine. */
    fun attach(host: PracticeHost, symbol: String?): Long {
        // The caller keeps this token and passes it to detach.
        val id = nextToken.incrementAndGet()
        _hosts.update { it + (id to PracticeHostEntry(host, symbol)) }
        if (host == PracticeHost.ORDER) change { PracticeMachine.ticketOpened(it, symbol) }
        return id
    }

    fun detach(token: Long) {
        // An unknown or already removed token gives null, so no ticket transition follows.
        val removed = _hosts.value[token]
        _hosts.update { it - token }
        // Leaving the order slot while nothing else holds it is the ticket closing.
        if (removed?.host == PracticeHost.ORDER && _hosts.value.none { it.value.host == PracticeHost.ORDER }) {
            // With two order hosts attached, detaching one leaves the ticket open. Detaching the
            // second closes it.
            change { PracticeMachine.ticketClosed(it) }
        }
    }

    fun useDemo() {
        scope.launch {
            val existing = accounts.accounts.value
                .firstOrNull { it.type == AccountType.DEMO && it.status == TradingAccountStatus.ACTIVE }
            // An active demo account is reused, and a new one is created only when none exists.
            if (existing != null) accounts.select(existing.id) else accounts.createDemoAccount()
        }
    }

    internal fun change(transform: (PracticeState) -> PracticeState) {
        // update may rerun the transform when updates compete, so transitions should have no side
        // effects. While the state is null, every transform is skipped.
        _state.update { it?.let(transform) }
    }

    /**
     * The tutorial trades what's actually open: the first open instrument from the preference
     * list, falling back to EURUSD when none is open or the quotes can't be read.
     */
    private suspend fun practiceSymbol(): String {
        val accountId = accounts.activeAccountId.value
        // Any result other than Success, like an empty quote list, gives an empty set and leads to
        // the fallback.
        val open = (apiCall(json) {
            marketApi.quotes(PracticeMachine.PREFERRED_SYMBOLS.joinToString(","), accountId)
        } as? ApiResult.Success)?.data.orEmpty()
            .filter { it.marketOpen }
            .map { it.symbol.uppercase() }
            .toSet()
        // The order of the preference list decides, not the order of the response. A preferred
        // symbol matches only when it equals a quote's symbol in upper case.
        return PracticeMachine.PREFERRED_SYMBOLS.firstOrNull { it in open } ?: "EURUSD"
    }

    private suspend fun save(state: PracticeState) {
        dataStore.edit { p ->
            p[RUNNING] = state.running
            p[STEP] = state.step.name
            p[SYMBOL] = state.symbol
            p[BASELINE] = state.baseline
            // Removing the key when positionId is null makes the next restore read null instead of
            // a stale id.
            state.positionId?.let { p[POSITION] = it } ?: p.remove(POSITION)
            p[OFFERED] = state.offered
            p[COMPLETED] = state.completed
        }
    }

    /**
     * These key names are the stored format. Renaming one means the saved value under the old name
     * is no longer read on restore, and that field falls back to its default.
     */
    private companion object {
        val RUNNING = booleanPreferencesKey("running")
        val STEP = stringPreferencesKey("step")
        val SYMBOL = stringPreferencesKey("symbol")
        val BASELINE = stringSetPreferencesKey("baseline")
        val POSITION = stringPreferencesKey("position_id")
        val OFFERED = booleanPreferencesKey("offered")
        val COMPLETED = booleanPreferencesKey("completed")
    }
}
