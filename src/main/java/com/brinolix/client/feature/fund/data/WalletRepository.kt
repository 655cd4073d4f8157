/*
 * Keeps the signed-in account's wallet list and funding eligibility in one observable overview,
 * and publishes wallet-related events alongside it. On sign-in, follow starts listening to the
 * realtime client, subscribes to the wallet channel and loads from REST. It then stays suspended
 * until sign-out cancels it. Realtime wallet updates and wallet creation merge single wallets into
 * the overview. Resyncs and the initial load re-read everything through refresh, and the mutex
 * runs those re-reads one at a time.
 */
package com.brinolix.client.feature.fund.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.CreateWalletRequest
import com.brinolix.client.core.model.WalletDto
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.FundsApi
import com.brinolix.client.core.network.api.MeApi
import com.brinolix.client.core.network.ws.RealtimeClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Single wallet boundary. Wallet REST supplies wallets and eligibility,
 * `wallet` WebSocket frames update them or raise events, and a resync forces
 * a REST re-read.
 */
@Singleton
class WalletRepository @Inject constructor(
    private val fundsApi: FundsApi,
    private val meApi: MeApi,
    private val realtimeClient: RealtimeClient,
    private val json: Json,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Single source of truth for the overview, written by refresh, createWallet, onEvent and the
     * session collector.
     */
    private val _overview = MutableStateFlow(WalletOverview())

    /** Wallet snapshots plus who may act. */
    val overview: StateFlow<WalletOverview> = _overview.asStateFlow()

    /**
     * There is no replay, so events emitted with no collector are lost; tryEmit also drops an
     * event when subscribers exist and the 32 extra slots are full.
     */
    private val _events = MutableSharedFlow<WalletEvent>(extraBufferCapacity = EVENT_BUFFER)

    /** Domain events from realtime updates and resyncs. */
    val events: SharedFlow<WalletEvent> = _events.asSharedFlow()

    /**
     * Keeps a resync refresh, the initial-load refresh and a created wallet's merge from
     * interleaving their reads and writes of the overview.
     */
    private val refreshMutex = Mutex()

    init {
        // A session change rebuilds the overview.
        // The previous account's wallets never survive into the next one.
        scope.launch {
            // collectLatest cancels the running follow when the flag turns false, which runs its
            // finally block and unsubscribes before the overview is cleared.
            sessionRepository.isSignedIn()
                .distinctUntilChanged()
                .collectLatest { signedIn ->
                    if (signedIn) {
                        follow()
                    } else {
                        _overview.value = WalletOverview()
                    }
                }
        }
    }

    /** Re-read wallets and eligibility from REST. Used by sync and resync. */
    suspend fun refresh(): ApiResult<Unit> = refreshMutex.withLock {
        // Skips both network calls and reports success when the overview is in the SIGNED_OUT
        // state.
        if (_overview.value.loadState == FundsLoadState.SIGNED_OUT) {
            return@withLock ApiResult.Success(Unit)
        }
        // Both calls run in sequence, even when the first fails, so a partial result can still be
        // applied.
        val wallets = apiCall(json) { fundsApi.wallets() }
        val eligibility = apiCall(json) { meApi.me() }

        _overview.update { current ->
            current.copy(
                loadState = when {
                    // Example: wallets succeed and eligibility fails while already READY, so the
                    // state stays READY, wallets are replaced and the old eligibility is kept;
                    // from LOADING the same outcome gives FAILED.
                    wallets is ApiResult.Success && eligibility is ApiResult.Success ->
                        FundsLoadState.READY
                    // A failed re-read keeps the last good snapshot on screen.
                    current.loadState == FundsLoadState.READY -> FundsLoadState.READY
                    else -> FundsLoadState.FAILED
                },
                wallets = (wallets as? ApiResult.Success)?.data ?: current.wallets,
                eligibility = (eligibility as? ApiResult.Success)?.data?.let(FundsEligibility::of)
                    ?: current.eligibility,
            )
        }

        when {
            // A wallets failure is reported ahead of an eligibility failure, even though the
            // overview already took any partial success.
            wallets is ApiResult.Failure -> wallets
            eligibility is ApiResult.Failure -> eligibility
            else -> ApiResult.Success(Unit)
        }
    }

    /** Create a wallet for [currency]; the server returns the created wallet. */
    suspend fun createWallet(currency: String): ApiResult<WalletDto> {
        val result = apiCall(json) { fundsApi.createWallet(CreateWalletRequest(currency)) }
        if (result is ApiResult.Success) {
            // Merges the returned wallet locally rather than re-reading the whole list, after any
            // refresh in flight, so a wallet list read before the creation cannot drop it.
            refreshMutex.withLock { _overview.update { it.copy(wallets = upsert(it.wallets, result.data)) } }
        }
        return result
    }

    /** Find a wallet by id (falls back to the first wallet). */
    fun wallet(walletId: String?): WalletDto? {
        val wallets = _overview.value.wallets
        // Returns null only when the list is empty; an unknown id silently yields the first
        // wallet.
        return wallets.firstOrNull { it.id == walletId } ?: wallets.firstOrNull()
    }

    private suspend fun follow(): Nothing = coroutineScope {
        // Discards any previous wallets so a new session starts from an empty LOADING state.
        _overview.value = WalletOverview(loadState = FundsLoadState.LOADING)
        // UNDISPATCHED starts collecting before subscribe runs, so no wallet frame sent right
        // after subscribing is missed.
        launch(start = CoroutineStart.UNDISPATCHED) {
            realtimeClient.events.collect { event ->
                if (event is WsChannelEvent.Known && event.channel == "wallet") {
                    onEvent(event.payload)
                }
            }
        }
        launch {
            realtimeClient.resyncs.collect {
                // Resynced is emitted only after the re-read finishes, even if the re-read failed.
                refresh()
                _events.emit(WalletEvent.Resynced)
            }
        }
        realtimeClient.subscribe(listOf("wallet"))
        // The finally block pairs with the subscribe above and runs when follow is cancelled.
        try {
            refresh() // initial load
            awaitCancellation()
        } finally {
            realtimeClient.unsubscribe(listOf("wallet"))
        }
    }

    /**
     * Uses tryEmit because this runs inside a collector and should not suspend; other payload
     * types are ignored.
     */
    private fun onEvent(payload: WsEventPayload) = when (payload) {
        is WsEventPayload.WalletUpdated ->
            _overview.update { it.copy(wallets = upsert(it.wallets, payload.wallet)) }
        is WsEventPayload.DepositUpdated -> {
            _events.tryEmit(WalletEvent.Deposit(payload.deposit))
            Unit
        }
        is WsEventPayload.WithdrawalUpdated -> {
            _events.tryEmit(WalletEvent.Withdrawal(payload.withdrawal))
            Unit
        }
        is WsEventPayload.TransactionUpdated -> {
            _events.tryEmit(WalletEvent.Transaction(payload.transaction))
            Unit
        }
        else -> Unit
    }

    /**
     * Example: with wallets a and b, an update to b replaces it in place, keeping the order, while
     * a new c is appended to give a, b, c.
     */
    private fun upsert(list: List<WalletDto>, wallet: WalletDto): List<WalletDto> =
        if (list.any { it.id == wallet.id }) {
            list.map { if (it.id == wallet.id) wallet else it }
        } else {
            list + wallet
        }

    private companion object {
        /** Extra buffer capacity for realtime wallet events. */
        const val EVENT_BUFFER = 32
    }
}
