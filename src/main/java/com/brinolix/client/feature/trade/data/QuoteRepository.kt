/*
 * Keeps one shared quote map keyed by symbol, which both REST snapshots and streamed updates feed
 * through merge, and gives callers views of it. Three coroutines started at construction keep the
 * map current: one merges streamed quotes, one follows the active account and re-snapshots, and
 * one re-fetches watched symbols after a reconnect. watch and follow pair acquire with release
 * around collection, so the WatchCounter refcounts and the socket subscriptions move together.
 * Both backfill uncached symbols before emitting.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.ws.WsChannels
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MarketApi
import com.brinolix.client.core.network.ws.ConnectionState
import com.brinolix.client.core.network.ws.RealtimeClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds the live quote map and manages the refcounted `quotes.{symbol}` WebSocket subscriptions.
 * Callers observe slices of this map with [watch] or follow a dynamic set with [follow].
 *
 * The active account from [TradeAccountRepository] is passed both to the snapshot endpoint and to
 * the WebSocket via [RealtimeClient.setPricingAccount]; quotes are re-snapshotted when it changes.
 *
 * Streamed quotes are only accepted when their `time` is >= the cached quote's, so an out-of-order
 * delivery never moves a price backwards. On reconnect the watched set is re-fetched over REST.
 */
@Singleton
class QuoteRepository @Inject constructor(
    private val marketApi: MarketApi,
    private val realtimeClient: RealtimeClient,
    private val json: Json,
    accountRepository: TradeAccountRepository,
    private val scope: CoroutineScope,
) {
    /**
     * merge only ever replaces the whole map, so a reader always sees one consistent snapshot and
     * never a half-applied batch.
     */
    private val _quotes = MutableStateFlow<Map<String, QuoteDto>>(emptyMap())
    val quotes: StateFlow<Map<String, QuoteDto>> = _quotes.asStateFlow()

    /** Account the snapshot endpoint is pricing for; null when no account is active. */
    private val pricingAccountId = MutableStateFlow<String?>(null)

    /** Refcounts across every live watcher so a symbol stays subscribed while anything needs it. */
    private val watched = WatchCounter()

    init {
        // Merge streamed quotes forward-only.
        scope.launch {
            // replace = false drops any streamed quote whose time is older than the cached quote
            // for the same symbol.
            realtimeClient.quotes.collect { merge(it, replace = false) }
        }
        // When the active account changes, switch the snapshot's pricing and the WS account together,
        // then re-snapshot so the UI shows the new account's prices without waiting on ticks.
        scope.launch {
            // collectLatest cancels the block still running for the previous account, including
            // its refresh, when the account changes again.
            accountRepository.activeAccountId.collectLatest { accountId ->
                pricingAccountId.value = accountId
                // pricingAccountId is assigned before refresh, so the refresh below reads the new
                // account rather than the old one.
                realtimeClient.setPricingAccount(accountId)
                // Only re-snapshot once quotes are actually held.
                if (_quotes.value.isNotEmpty()) refresh()
            }
        }
        // On every reconnect, re-fetch the watched symbols over REST to cover anything missed
        // while offline.
        scope.launch {
            // Starts as true so the first Connected state does not trigger a re-fetch; for
            // example, Connected → Disconnected → Connected triggers exactly one refresh.
            var wasConnected = true
            realtimeClient.state.collect { state ->
                val connected = state is ConnectionState.Connected
                if (connected && !wasConnected) {
                    // Takes a copy of the watched keys under the counter's lock, so later watcher
                    // changes do not affect this request.
                    val symbols = watched.symbols()
                    if (symbols.isNotEmpty()) refresh(symbols)
                }
                wasConnected = connected
            }
        }
    }

    /**
     * Re-fetch priced quotes for [symbols] (or all symbols when null) for the active pricing
     * account and merge them.
     */
    suspend fun refresh(symbols: Collection<String>? = null): ApiResult<Unit> {
        // Read once, so the request and its merge belong to the account that was active when the
        // call began.
        val accountId = pricingAccountId.value
        val result = apiCall(json) {
            // A null collection leaves the symbols parameter null, which requests all symbols; {A,
            // B} becomes "A,B".
            marketApi.quotes(symbols = symbols?.joinToString(","), accountId = accountId)
        }
        return when (result) {
            is ApiResult.Success -> {
                // The active account changed while the request was in flight: ask again for it.
                if (pricingAccountId.value != accountId) return refresh(symbols)
                // REST snapshots replace cached quotes regardless of their time.
                merge(result.data, replace = true)
                // On Failure nothing is merged, so the cached quotes stay as they were.
                ApiResult.Success(Unit)
            }
            is ApiResult.Failure -> result
        }
    }

    /**
     * Fetch a snapshot if nothing has been loaded yet. No-op when a quote is already cached.
     */
    suspend fun ensureLoaded(): ApiResult<Unit> =
        if (_quotes.value.isEmpty()) refresh() else ApiResult.Success(Unit)

    /**
     * Watch priced quotes for a fixed [symbols] set. The set is subscribed for as long as the
     * returned flow is collected, and unsubscribed when collection ends. Symbols without a quote
     * yet are backfilled over REST first; then the cached slice is emitted and again on change.
     */
    fun watch(symbols: Set<String>): Flow<Map<String, QuoteDto>> {
        // An empty set never subscribes anything and emits a single empty map.
        if (symbols.isEmpty()) return flowOf(emptyMap())
        return flow {
            // acquire runs each time collection starts, not when watch is called, so each
            // collector holds its own refcount.
            acquire(symbols)
            try {
                // The refresh result is discarded, so a failed backfill does not end the flow;
                // those symbols are just absent until a quote arrives.
                loadMissing(symbols)
                emitAll(
                    _quotes
                        .map { all -> symbols.mapNotNull { s -> all[s]?.let { s to it } }.toMap() }
                        .distinctUntilChanged(),
                )
            } finally {
                // finally also runs on cancellation, so the refcount is returned whenever the
                // collector stops.
                release(symbols)
            }
        }
    }

    /**
     * Follow a changing set of symbols. At each emission the new set is subscribed and the
     * previous one released, so only added symbols gain and removed ones lose a subscription;
     * the current set is emitted so the caller can project a quote map from [quotes].
     * Unsubscribes everything when collection ends.
     */
    fun follow(symbols: Flow<Set<String>>): Flow<Set<String>> = flow {
        // The set this collector currently counts in WatchCounter; it is released when the next
        // set arrives or when collection ends.
        var held = emptySet<String>()
        try {
            // conflate keeps only the newest set while loadMissing or a slow downstream is
            // suspended, so intermediate sets are skipped.
            symbols.distinctUntilChanged().conflate().collect { current ->
                acquire(current)
                // Acquiring before releasing keeps the count of a symbol in both sets above zero;
                // for example, going from {A, B} to {B, C}, B goes 1→2→1, A drops to 0, and C
                // rises to 1.
                release(held)
                held = current
                loadMissing(current)
                emit(current)
            }
        } finally {
            release(held)
        }
    }

    private fun acquire(symbols: Set<String>) {
        // Skipping empty sets avoids sending a subscribe call with no channels.
        if (symbols.isEmpty()) return
        watched.add(symbols)
        realtimeClient.subscribe(symbols.map { WsChannels.quotes(it) })
    }

    private fun release(symbols: Set<String>) {
        if (symbols.isEmpty()) return
        // This is the reverse of acquire: the channels are unsubscribed first, and then the counts
        // are lowered.
        realtimeClient.unsubscribe(symbols.map { WsChannels.quotes(it) })
        watched.remove(symbols)
    }

    private suspend fun loadMissing(symbols: Set<String>) {
        // Checked against the current map, so any symbol that has a quote is not re-fetched,
        // however old that quote is.
        val missing = symbols.filterNot { _quotes.value.containsKey(it) }
        if (missing.isNotEmpty()) refresh(missing)
    }

    /**
     * Accept [batch] into the map. REST snapshots [replace] (authoritative baseline); streamed
     * quotes are forward-only so out-of-order replays never regress a price.
     */
    private fun merge(batch: List<QuoteDto>, replace: Boolean) {
        // An empty batch publishes no new map value, so collectors see no emission.
        if (batch.isEmpty()) return
        // update may rerun this lambda if another thread changed the map, so the lambda copies the
        // map into a fresh HashMap instead of mutating the current one.
        _quotes.update { current ->
            val next = HashMap(current)
            for (quote in batch) {
                val existing = next[quote.symbol]
                // Equal times are accepted: if the cached time is 100, a streamed quote at 99 is
                // dropped, while one at 100 or 101 is stored.
                if (replace || existing == null || quote.time >= existing.time) {
                    next[quote.symbol] = quote
                }
            }
            next
        }
    }

    /**
     * Thread-safe multiset: the same symbol may be watched by several observers at once, so a
     * channel is only released when the last one lets go.
     */
    private class WatchCounter {
        private val counts = HashMap<String, Int>()

        @Synchronized
        fun add(symbols: Collection<String>) {
            for (s in symbols) counts[s] = (counts[s] ?: 0) + 1
        }

        @Synchronized
        fun remove(symbols: Collection<String>) {
            for (s in symbols) {
                val left = (counts[s] ?: 0) - 1
                // Counts are never kept at zero or below, and removing a symbol that isn't counted
                // does nothing, so symbols() returns only symbols that are still held.
                if (left <= 0) counts.remove(s) else counts[s] = left
            }
        }

        /**
         * Returns a copy, so callers iterate outside the lock while the counts keep changing.
         */
        @Synchronized
        fun symbols(): Set<String> = counts.keys.toSet()
    }
}
