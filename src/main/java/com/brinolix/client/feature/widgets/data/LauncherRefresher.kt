package com.brinolix.client.feature.widgets.data

import android.content.Context
import androidx.glance.appwidget.updateAll
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MarketApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.api.TradingAccountsApi
import com.brinolix.client.core.network.api.TradingApi
import com.brinolix.client.feature.widgets.format.WidgetFormat
import com.brinolix.client.feature.widgets.glance.AccountWidget
import com.brinolix.client.feature.widgets.glance.LauncherWidgets
import com.brinolix.client.feature.widgets.glance.WatchlistWidget
import com.brinolix.client.feature.widgets.shortcuts.LauncherShortcuts
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Rebuilds the launcher-surface state (widget snapshot + quick-trade
 * shortcuts) from the backend.
 *
 * A single [Mutex] serialises refreshes so they can't interleave and
 * clobber each other's snapshot.
 */
@Singleton
class LauncherRefresher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val store: LauncherStore,
    private val shortcuts: LauncherShortcuts,
    private val session: SessionRepository,
    private val accountsApi: TradingAccountsApi,
    private val tradingApi: TradingApi,
    private val marketApi: MarketApi,
    private val meApi: MeApi,
    private val json: Json,
) {
    /**
     * refresh and showSignedOut take this lock; publishStoredShortcuts writes the store without
     * it. Because writeSignedOut never locks, refresh can call it while holding the lock, even
     * though a Mutex is not reentrant.
     */
    private val mutex = Mutex()

    /**
     * Full refresh: account summary + watchlist quotes for the widgets, and
     * — when [includeShortcuts] — recently-traded symbols for the shortcuts.
     */
    suspend fun refresh(includeShortcuts: Boolean) = mutex.withLock {
        // first() reads the current session value once instead of collecting it, and no network
        // call is made while signed out.
        if (!session.isSignedIn().first()) {
            writeSignedOut()
            return@withLock
        }
        // The previous snapshot is the fallback source: its quote symbols feed the watchlist when
        // favorites fail, and its quotes and timestamp survive a failed quote fetch.
        val previous = store.currentSnapshot()
        // Any non-Success result leaves accounts null and takes the stale path. An empty list is a
        // success and continues with active == null.
        val accounts = (apiCall(json) { accountsApi.accounts() } as? ApiResult.Success)?.data
            ?: run {
                // Account list failed — keep what we have, marked stale.
                markStale(previous)
                return@withLock
            }

        // Example: the pinned id "b" is absent from [demo, active real], so the real account is
        // chosen. An empty list gives null.
        val active = pickActive(accounts, store.activeAccountId.first())

        // Skip the quotes + summary fetch and the redraw entirely when no
        // widget is placed. The shortcuts below still refresh.
        if (LauncherWidgets.anyPlaced(context)) {
            // fetchSnapshot always returns a READY snapshot, even when every call inside it fails;
            // old data is carried over rather than dropped.
            store.saveSnapshot(fetchSnapshot(active, previous))
            redraw()
        }
        // With false, the stored symbol list and the published shortcuts stay exactly as they
        // were.
        if (!includeShortcuts) return@withLock

        // No active account gives an empty list, not null, so the stored symbols are cleared
        // instead of kept.
        val symbols = if (active == null) emptyList<String>() else recentSymbols(active.id)
        // Null means both trade calls failed, so the stored symbols are kept and republished
        // unchanged.
        if (symbols != null) store.setRecentSymbols(symbols)
        shortcuts.publish(symbols ?: store.recentSymbols.first(), accountId = active?.id)
    }

    /** Signs the launcher surface out: empty symbol set AND empty snapshot. */
    suspend fun showSignedOut() {
        mutex.withLock { writeSignedOut() }
    }

    private suspend fun writeSignedOut() {
        // The whole snapshot is replaced, so no quotes or account figures from the signed-in
        // session remain for the widgets.
        store.saveSnapshot(LauncherSnapshot(status = LauncherSnapshot.Status.SIGNED_OUT))
        store.setRecentSymbols(emptyList())
        redraw()
        shortcuts.publish(emptyList(), accountId = null)
    }

    /** Republishes the stored symbol set. */
    suspend fun publishStoredShortcuts() {
        // Reads stored data only, with no network calls. While signed out, an empty list is
        // published instead of the stored symbols.
        if (!session.isSignedIn().first()) {
            shortcuts.publish(emptyList(), accountId = null)
            return
        }
        // This passes the stored pinned id, not the pickActive result, so it may be null or name
        // an account that no longer exists.
        shortcuts.publish(store.recentSymbols.first(), store.activeAccountId.first())
    }

    private suspend fun fetchSnapshot(
        active: TradingAccountDto?,
        previous: LauncherSnapshot,
    ): LauncherSnapshot {
        // When favorites fail, the previous snapshot's quote symbols are used, which keeps the
        // last watchlist order.
        val favorites = (apiCall(json) { meApi.favorites() } as? ApiResult.Success)?.data
        // The requested entries are matched below against upper-cased backend symbols.
        val requested = WidgetFormat.watchlistSymbols(
            favorites?.symbols ?: previous.quotes.map { it.symbol },
        )
        // Quotes are requested for the active account, if any.
        val quotes = apiCall(json) { marketApi.quotes(requested.joinToString(","), active?.id) }
        // summary is null only with no active account, or when the call fails and acc.summary is
        // also null; either case yields account = null.
        val summary = active?.let { acc ->
            (apiCall(json) { accountsApi.summary(acc.id) } as? ApiResult.Success)?.data
                ?: acc.summary // keep the last-known figures when the refresh fails
        }

        // Example: requested [EURUSD, XAUUSD, BTCUSD] with a response of btcusd and EURUSD gives
        // rows [EURUSD, BTCUSD]. A successful empty response gives an empty list, not null, so it
        // counts as fresh and clears the quotes.
        val quoteRows = (quotes as? ApiResult.Success)?.data?.let { list ->
            val bySymbol = list.associateBy { it.symbol.uppercase() }
            // Watchlist order, symbols the backend didn't return dropped.
            requested.mapNotNull { symbol ->
                bySymbol[symbol]?.let {
                    WidgetQuote(it.symbol, it.bid, it.digits, it.changePercent, it.marketOpen)
                }
            }
        }

        // The status is always READY here. stale tracks only the quote fetch, not failures of
        // favorites or the summary.
        return LauncherSnapshot(
            status = LauncherSnapshot.Status.READY,
            // Only a fetch that produced quotes earns a fresh timestamp: a
            // partial poll (account call OK, quotes vanished) must not stamp
            // the previous minute's prices as "updated now".
            updatedAtMs = if (quoteRows != null) System.currentTimeMillis() else previous.updatedAtMs,
            quotes = quoteRows ?: previous.quotes,
            account = if (active != null && summary != null) WidgetAccount(
                id = active.id,
                demo = active.type == AccountType.DEMO,
                currency = active.currency,
                equity = summary.equity,
                floatingPnl = summary.floatingPnl,
                marginLevel = summary.marginLevel,
            ) else null,
            // Quotes carried over from the previous snapshot are stale.
            stale = quoteRows == null,
        )
    }

    /**
     * Symbols of open positions and the latest deals, picked by
     * [RecentSymbols]. Null when BOTH endpoints failed, so a transient outage
     * never wipes good shortcuts.
     */
    private suspend fun recentSymbols(accountId: String): List<String>? {
        // Both trade calls are always made, one after the other.
        val positions = apiCall(json) { tradingApi.positions(accountId) }
        val deals = apiCall(json) { tradingApi.deals(
            accountId, page = 1, pageSize = DEALS_PAGE,
        ) }
        // One success is enough; the failed side simply contributes no trades.
        if (positions !is ApiResult.Success && deals !is ApiResult.Success) return null
        // Positions are dated by openedAt and deals by executedAt. RecentSymbols.pick reduces the
        // merged list to at most RECENT_KEPT symbols.
        val trades = (positions as? ApiResult.Success)?.data.orEmpty()
            .map { RecentSymbols.Trade(it.symbol, it.openedAt) } +
            (deals as? ApiResult.Success)?.data?.items.orEmpty()
                .map { RecentSymbols.Trade(it.symbol, it.executedAt) }
        return RecentSymbols.pick(trades, RECENT_KEPT)
    }

    /**
     * Only a READY snapshot that is not yet stale is touched. A SIGNED_OUT or already-stale
     * snapshot skips the save and the redraw.
     */
    private suspend fun markStale(previous: LauncherSnapshot) {
        if (previous.status != LauncherSnapshot.Status.READY || previous.stale) return
        store.saveSnapshot(previous.copy(stale = true))
        redraw()
    }

    /**
     * The placement check is repeated here, so showSignedOut and markStale also skip widget
     * updates when no widget is placed.
     */
    private suspend fun redraw() {
        // No placed widget = nothing to redraw.
        if (!LauncherWidgets.anyPlaced(context)) return
        // Both widget types are updated on every redraw, whichever of them is actually placed.
        WatchlistWidget().updateAll(context)
        AccountWidget().updateAll(context)
    }

    /**
     * pickActive depends only on its arguments, so it can be exercised without any store or API.
     */
    private companion object {
        /** Number of recent symbols kept. */
        const val RECENT_KEPT = 3
        /** Page size of the recent deals scanned for symbols. */
        const val DEALS_PAGE = 50

        /**
         * Account to show: the pinned one when still present, else the first
         * active real account, else the first account, else none.
         */
        fun pickActive(
            accounts: List<TradingAccountDto>,
            selectedId: String?,
        ): TradingAccountDto? = accounts.firstOrNull { it.id == selectedId }
            ?: accounts.firstOrNull { it.type == AccountType.REAL && it.status == TradingAccountStatus.ACTIVE }
            ?: accounts.firstOrNull()
    }
}
