/*
 * Keeps the signed-in user's visible trading accounts, picks the active one and maintains a live
 * state for that account from REST snapshots and realtime channel events. Sign-in triggers a list
 * load and sign-out clears everything. A change of the active id starts `follow`, which subscribes
 * to that account's channel and loads its portfolio, and cancels the previous `follow`. The list
 * and the live state are both patched from API responses and events, and each patch only touches
 * the entry whose id matches. `refresh` calls are serialized by a mutex, but the other writers
 * update the flows atomically with `update` without taking it.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.ActiveTradingAccountSource
import com.brinolix.client.core.data.repository.ClientSettingsRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.ChangeLeverageRequest
import com.brinolix.client.core.model.CreateTradingAccountRequest
import com.brinolix.client.core.model.DemoTopUpRequest
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.TradeSizeSource
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.TradingAccountStatus
import com.brinolix.client.core.model.ws.WsChannels
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.TradingAccountsApi
import com.brinolix.client.core.network.api.TradingApi
import com.brinolix.client.core.network.ws.RealtimeClient
import com.brinolix.client.feature.trade.domain.AccountOpeningRules
import com.brinolix.client.feature.trade.journal.TradeActivityLog
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Владеет списком торговых счетов, выбором активного и live-состоянием
 * выбранного счёта.
 */
@Singleton
class TradeAccountRepository @Inject constructor(
    private val accountsApi: TradingAccountsApi,
    private val tradingApi: TradingApi,
    internal val realtimeClient: RealtimeClient,
    private val preferences: TradePreferencesStore,
    private val clientSettings: ClientSettingsRepository,
    private val json: Json,
    sessionRepository: SessionRepository,
    private val scope: CoroutineScope,
    private val activity: TradeActivityLog,
) : ActiveTradingAccountSource, AccountOpening {

    /**
     * Starts as SIGNED_OUT and becomes READY after a successful load or account opening. It
     * becomes FAILED only when a refresh fails and no accounts have been loaded yet.
     */
    internal val _status = MutableStateFlow(AccountsStatus.SIGNED_OUT)
    val status: StateFlow<AccountsStatus> = _status.asStateFlow()

    /**
     * Never holds ARCHIVED accounts from a refresh. It is replaced by `refresh`, upserted by
     * `openAccount` and patched in place by `applyAccount` and `AccountUpdated` events.
     */
    private val _accounts = MutableStateFlow<List<TradingAccountDto>>(emptyList())
    val accounts: StateFlow<List<TradingAccountDto>> = _accounts.asStateFlow()

    /**
     * Null when there is no active account. Otherwise it holds the account currently followed, and
     * writers check its account id before changing it.
     */
    internal val _live = MutableStateFlow<LiveAccount?>(null)
    val live: StateFlow<LiveAccount?> = _live.asStateFlow()

    /**
     * `distinctUntilChanged` keeps `collectLatest` in `init` from restarting `follow` on every
     * list refresh that keeps the same active id. Eager sharing keeps `.value` current for
     * `resync`.
     */
    val activeAccountId: StateFlow<String?> =
        _accounts.combine(preferences.selectedAccountId) { list, selectedId -> pickActive(list, selectedId)?.id }
            .distinctUntilChanged()
            .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Активный счёт: выбранный, иначе первый активный реальный, иначе первый в списке.
     */
    override val activeAccount: StateFlow<TradingAccountDto?> =
        _accounts.combine(preferences.selectedAccountId) { list, selectedId -> pickActive(list, selectedId) }
            .stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Serializes refreshes coming from sign-in, saved settings and `resync`, so two responses
     * cannot be applied out of order.
     */
    private val refreshMutex = Mutex()

    init {
        // Вход загружает счета, выход сбрасывает состояние.
        scope.launch { observeSignIn(sessionRepository) }
        scope.launch {
            // `collectLatest` cancels the running `follow` when the id changes, and its `finally`
            // unsubscribes the old channel before the new one is followed.
            activeAccountId.collectLatest { id -> onAccountIdChanged(id) }
        }
        // После сохранения настроек клиента с новым размером сделки счета перечитываются.
        scope.launch { clientSettings.saved.collect(SettingsChangeCollector(this@TradeAccountRepository)) }
    }

    /** Перечитать список счетов; архивные счета скрываются. */
    suspend fun refresh(): ApiResult<List<TradingAccountDto>> = refreshMutex.withLock {
        // Runs under `refreshMutex`, so a second caller waits for this request to finish before
        // sending its own.
        val result = apiCall(json) { accountsApi.accounts() }
        // On failure the previous list is kept, so a failed reload after a good one leaves the
        // status at READY with stale data.
        when (result) {
            is ApiResult.Success -> {
                // The filter is applied before publishing. An archived account therefore
                // disappears from the list, and `pickActive` falls back to another account.
                val visible = result.data.filter { it.status != TradingAccountStatus.ARCHIVED }
                _accounts.value = visible
                _status.value = AccountsStatus.READY
                // The live account is replaced with its fresh DTO if it is still in the list, and
                // kept unchanged if it is no longer present. Positions and orders are not touched
                // here.
                _live.update { current ->
                    current?.let { state ->
                        visible.firstOrNull { it.id == state.account.id }?.let { state.copy(account = it) } ?: state
                    }
                }
            }
            is ApiResult.Failure -> if (_accounts.value.isEmpty()) _status.value = AccountsStatus.FAILED
        }
        // The raw result is returned either way, so callers can show the failure even when the old
        // list stays visible.
        result
    }

    /**
     * Перечитать список счетов и портфель активного счёта.
     */
    suspend fun resync() {
        refresh()
        // `replace = true` overwrites positions and orders even if the live state was already
        // synced.
        activeAccountId.value?.let { loadPortfolio(it, replace = true) }
    }

    /**
     * Сделать счёт выбранным; [activeAccountId] переключится сам.
     */
    suspend fun select(accountId: String) {
        // Only the stored preference changes. `activeAccountId` recomputes from it, and `follow`
        // restarts only if the resulting id differs.
        preferences.setSelectedAccountId(accountId)
    }

    /** Открыть демо-счёт первого доступного демо-типа. */
    suspend fun createDemoAccount(): CreateAccountOutcome {
        val demoTypes = accountTypes(AccountType.DEMO)
        val types = when (demoTypes) {
            is ApiResult.Success -> demoTypes.data
            is ApiResult.Failure -> return CreateAccountOutcome.Failed(demoTypes)
        }

        // An empty list of demo types yields NoAccountType without any create request.
        val demoType = types.firstOrNull() ?: return CreateAccountOutcome.NoAccountType

        // The currency falls back to "USD" when the opening rules give no default for the type.
        val request = CreateTradingAccountRequest(
            accountTypeId = demoType.id,
            currency = AccountOpeningRules.defaultCurrency(demoType) ?: DEFAULT_CURRENCY,
        )

        // A new key is generated on every call, so idempotency covers retries inside one call, not
        // repeated calls.
        return when (val opened = openAccount(request, UUID.randomUUID().toString())) {
            is ApiResult.Success -> CreateAccountOutcome.Created(opened.data)
            is ApiResult.Failure -> CreateAccountOutcome.Failed(opened)
        }
    }

    /** Типы счетов заданного вида. */
    override suspend fun accountTypes(type: AccountType): ApiResult<List<AccountTypeDto>> =
        apiCall(json) { accountsApi.accountTypes(type) }

    /** Открыть счёт; повтор запроса с тем же [idempotencyKey] не создаёт второй счёт. */
    override suspend fun openAccount(
        request: CreateTradingAccountRequest,
        idempotencyKey: String,
    ): ApiResult<TradingAccountDto> {
        val opened = apiCall(json) { accountsApi.createAccount(idempotencyKey, request) }
        if (opened is ApiResult.Success) {
            // This is an upsert: any entry with the same id is removed and the response is
            // appended last, so the list never holds the account twice.
            _accounts.update { current -> (current.filterNot { it.id == opened.data.id }) + opened.data }
            // This is set here as well as in `refresh`, because an opening can succeed before any
            // list load has.
            _status.value = AccountsStatus.READY

            // Новый счёт сразу становится выбранным.
            preferences.setSelectedAccountId(opened.data.id)
        }
        return opened
    }

    /** Пополнить демо-счёт на 10000 и подставить новый баланс из ответа. */
    suspend fun topUpDemo(accountId: String): ApiResult<Unit> {
        // The amount is sent as the string "10000". A failure returns at once and leaves both
        // flows unchanged.
        val topped = apiCall(json) { accountsApi.demoTopUp(accountId, DemoTopUpRequest("10000")) }
        val summary = when (topped) {
            is ApiResult.Success -> topped.data
            is ApiResult.Failure -> return topped
        }

        /**
         * Запись [summary] в live делается только если это тот же счёт, что открыт сейчас: иначе она изменит не его.
         */
        _live.update { current -> if (current?.account?.id == accountId) current.copy(account = current.account.copy(summary = summary)) else current }
        /**
         * Список счетов получает тот же баланс без повторного запроса.
         */
        _accounts.update { current ->
            current.map { if (it.id == accountId) it.copy(summary = summary) else it }
        }
        // The caller gets Unit, and the new balance is visible only through `live` and `accounts`.
        return ApiResult.Success(Unit)
    }

    /**
     * Рычаги, доступные [account]: берутся из его собственного типа счёта,
     * а если такой тип не найден — пустой список.
     */
    suspend fun leverageOptions(account: TradingAccountDto): ApiResult<List<Int>> =
        when (val types = accountTypes(account.type)) {
            is ApiResult.Success -> {
                // Only an exact `accountTypeId` match counts. If the account's type is absent from
                // the returned types, the result is a Success with an empty list, not a Failure.
                val exact = types.data.firstOrNull { it.id == account.accountTypeId }
                ApiResult.Success(exact?.leverageOptions.orEmpty())
            }
            is ApiResult.Failure -> types
        }

    /** Сменить рычаг счёта; [confirmRisk] подтверждает риск. */
    suspend fun changeLeverage(
        accountId: String,
        leverage: Int,
        confirmRisk: Boolean,
    ): ApiResult<TradingAccountDto> {
        val changed = apiCall(json) {
            accountsApi.changeLeverage(accountId, ChangeLeverageRequest(leverage, confirmRisk))
        }

        // Only a successful response is applied, so a rejected change leaves both the list and the
        // live state as they were.
        if (changed is ApiResult.Success) applyAccount(changed.data)

        return changed
    }

    /** Применить позицию к live-состоянию. */
    fun applyPosition(position: PositionDto) {
        // Ignored when nothing is being followed. The live state does not check the position's
        // account id.
        _live.update { current -> current?.let { LiveAccountReducer.withPosition(it, position) } }
    }

    /**
     * Handled like `applyPosition`, through `LiveAccountReducer.withOrder`.
     */
    fun applyOrder(order: OrderDto) {
        _live.update { current -> current?.let { LiveAccountReducer.withOrder(it, order) } }
    }

    /**
     * Скрыть текущее предупреждение о риске.
     */
    fun dismissRiskAlert() {
        // A no-op when `live` is null.
        _live.update { it?.copy(riskAlert = null) }
    }

    /**
     * Only existing entries are replaced, so an id that is not in the list is not added.
     */
    private fun applyAccount(updated: TradingAccountDto) {
        _accounts.update { current -> current.map { if (it.id == updated.id) updated else it } }
        _live.update { current ->
            if (current?.account?.id == updated.id) {
                current.copy(account = updated)
            } else {
                current
            }
        }
    }

    /**
     * Держит канал счёта подписанным и live-состояние свежим, пока корутину не отменят.
     *
     * Сбор событий запускается до subscribe, чтобы не пропустить первые события канала.
     */
    internal suspend fun follow(accountId: String) {
        // If the id is not in the loaded list, the method returns without subscribing, and `live`
        // is left as it was.
        val account = _accounts.value.firstOrNull { it.id == accountId } ?: return
        // The new state is built from the account DTO alone, before any events or portfolio data
        // arrive.
        _live.value = LiveAccount(account)

        val channel = WsChannels.account(accountId)

        coroutineScope {
            // UNDISPATCHED runs the collector up to its first suspension at once, so it is
            // listening before `subscribe` is sent.
            launch(start = CoroutineStart.UNDISPATCHED) { collectEvents(channel, accountId) }

            realtimeClient.subscribe(listOf(channel))
            try {
                // Runs after subscribing. Events that arrive during the load are reduced first,
                // and the snapshot then overwrites them if the state is not yet synced.
                loadPortfolio(accountId)
                // Suspends until `collectLatest` cancels this call, which keeps the subscription
                // open as long as the account stays active.
                awaitCancellation()
            } finally {
                // Runs on cancellation too, so the channel is always released when the active
                // account changes.
                realtimeClient.unsubscribe(listOf(channel))
            }
        }
    }

    /**
     * Called by the collector in `follow` with the followed id. The live reducer applies only
     * while that id matches `live`.
     */
    internal fun onEvent(accountId: String, payload: WsEventPayload) {
        _live.update { current ->
            if (current?.account?.id == accountId) LiveAccountReducer.reduce(current, payload) else current
        }
        // Every event is logged, including those for an account that is no longer live.
        activity.accountEvent(payload)

        if (payload is WsEventPayload.AccountUpdated) {
            val incoming = payload.account

            // Captured before the list update, so the comparison below sees the old values.
            val previous = _accounts.value.firstOrNull { it.id == incoming.id }

            _accounts.update { current -> current.map { if (it.id == incoming.id) incoming else it } }

            // Изменился собственный размер сделки по умолчанию — перечитать настройки клиента.
            if (previous != null && ownDefaultChanged(previous, incoming)) {
                // Launched on the repository scope so that `onEvent` can stay non-suspending.
                scope.launch { clientSettings.refresh() }
            }
        }
    }

    // Снимок открытых позиций и отложенных заявок счёта.
    private suspend fun loadPortfolio(accountId: String, replace: Boolean = false) {
        // The two requests run one after the other. Both must succeed, or `live` is left
        // unchanged.
        val openPositions = apiCall(json) { tradingApi.positions(accountId) }

        val pending = apiCall(json) { tradingApi.orders(accountId, OrderStatus.PENDING) }

        if (openPositions is ApiResult.Success && pending is ApiResult.Success) {
            _live.update { current ->
                // Уже синхронизированное состояние затирается, только если просили заменить.
                if (current != null && current.account.id == accountId && (!current.synced || replace)) {
                    // Positions are sorted by `openedAt` and orders by `createdAt`, newest first.
                    current.copy(
                        positions = openPositions.data.sortedByDescending { it.openedAt },
                        orders = pending.data.sortedByDescending { it.createdAt },
                        synced = true,
                    )
                } else {
                    current
                }
            }
        }
    }

    /**
     * Сбросить всё состояние вместе с выбранным счётом.
     */
    internal suspend fun clear() {
        // The in-memory flows are reset before the suspending preference write. `activeAccountId`
        // becomes null because the list is empty.
        _status.value = AccountsStatus.SIGNED_OUT
        _accounts.value = emptyList()
        _live.value = null
        // Clearing the selection means the next user starts with `pickActive`'s fallback, not the
        // previous choice.
        preferences.setSelectedAccountId(null)
    }

    companion object {
        private const val DEFAULT_CURRENCY = "USD"

        /** Собственный размер сделки по умолчанию изменился, и в этом участвует клиентский источник. */
        fun ownDefaultChanged(before: TradingAccountDto, after: TradingAccountDto): Boolean {
            // Example: SERVER with 1.0 becoming CLIENT with 1.0 gives true. SERVER with 1.0
            // becoming SERVER with 2.0 gives false, because no client source is involved.
            val clientInvolved = before.defaultVolumeSource == TradeSizeSource.CLIENT ||
                after.defaultVolumeSource == TradeSizeSource.CLIENT
            val changed = before.defaultVolumeSource != after.defaultVolumeSource ||
                before.defaultVolume != after.defaultVolume
            return clientInvolved && changed
        }

        /**
         * Example: if the selected id is missing from the list, the first REAL ACTIVE account is
         * returned. If there is none, the first account is returned, and an empty list gives null.
         */
        fun pickActive(accounts: List<TradingAccountDto>, selectedId: String?): TradingAccountDto? =
            accounts.firstOrNull { it.id == selectedId }
                ?: accounts.firstOrNull { it.type == AccountType.REAL && it.status == TradingAccountStatus.ACTIVE }
                ?: accounts.firstOrNull()
    }
}
