/*
 * Drives the new-order ticket for one symbol. The symbol and the ticket's first type, volume and
 * price come from the navigation arguments. The instrument detail is loaded for the active account
 * and again when the account or the symbol changes; quotes, the live account, the own trade size
 * and a demo account to switch to are followed for as long as the ticket lives. Every edit goes
 * through mutate, which re-checks the input against the instrument rules and the live prices and
 * derives the preview key. The preview and the size-by-risk answer are fetched again, after a
 * short pause, whenever their key changes. submit places the order under an idempotency key that
 * is kept for the same request while the server's answer is unconfirmed.
 */
package com.brinolix.client.feature.trade.order

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.OrderPreviewRequest
import com.brinolix.client.core.model.OrderSide
import com.brinolix.client.core.model.OrderType
import com.brinolix.client.core.model.PlaceOrderRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.domain.ExpiryChoice
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.NewOrderInput
import com.brinolix.client.feature.trade.domain.NewOrderRules
import com.brinolix.client.feature.trade.domain.NewOrderType
import com.brinolix.client.feature.trade.domain.RiskSizeInput
import com.brinolix.client.feature.trade.domain.RiskSizeKey
import com.brinolix.client.feature.trade.domain.RiskTools
import com.brinolix.client.feature.trade.domain.RiskUnit
import com.brinolix.client.feature.trade.domain.VolumeChips
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceString
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The order ticket: market or pending order with volume, stop loss, take profit, expiry and
 * sizing by risk.
 */
@HiltViewModel
class NewOrderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val accounts: TradeAccountRepository,
    internal val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
    private val trading: TradingRepository,
    private val settings: TradingSettingsRepository,
) : ViewModel() {

    /** The symbol shown; changed by [selectSymbol]. */
    private val symbol = MutableStateFlow(checkNotNull(savedStateHandle.get<String>("symbol")).uppercase())

    internal val _state = MutableStateFlow(initialState(savedStateHandle))
    val state: StateFlow<NewOrderUiState> = _state.asStateFlow()

    /** The order last sent and its idempotency key, kept for a retry while its outcome is unknown. */
    private var unconfirmed: FrozenOrder? = null

    init {
        viewModelScope.launch { settings.preferences.collect(OwnTradeSizeCollector(this@NewOrderViewModel)) }
        viewModelScope.launch { accounts.live.collect(LiveAccountCollector(this@NewOrderViewModel)) }
        viewModelScope.launch {
            combine(accounts.accounts, accounts.activeAccountId, ::findDemoAccount)
                .collect(DemoAccountCollector(this@NewOrderViewModel))
        }
        viewModelScope.launch { symbol.collectLatest { observeQuotes(this@NewOrderViewModel, it) } }
        viewModelScope.launch {
            // A new symbol or a new account loads the instrument again.
            combine(symbol, accounts.activeAccountId.filterNotNull()) { s, id -> s to id }
                .collectLatest { (s, id) -> loadAccount(this@NewOrderViewModel, s, id) }
        }
        viewModelScope.launch {
            PreviewKeyFlow(state).distinctUntilChanged().collectLatest {
                delay(REQUEST_PAUSE_MS)
                handlePreviewKey(it)
            }
        }
        viewModelScope.launch {
            RiskSizeKeyFlow(state, this@NewOrderViewModel).distinctUntilChanged().collectLatest {
                delay(REQUEST_PAUSE_MS)
                handleRiskSizeKey(it)
            }
        }
    }

    /**
     * Applies [transform] and then re-derives what follows from the input: the starting volume,
     * the check against the rules and live prices, and the preview key.
     */
    internal fun mutate(transform: (NewOrderUiState) -> NewOrderUiState) {
        _state.update { current ->
            val next = transform(current).withStartingVolume()
            val check = next.rules?.let { NewOrderRules.check(next.input, it, next.market, Instant.now()) }
            next.copy(check = check, currentKey = keyOf(next.copy(check = check)))
        }
    }

    /** Loads the instrument detail of [symbol] for [accountId]. */
    internal suspend fun load(symbol: String, accountId: String) {
        mutate { it.copy(phase = TicketPhase.LOADING, loadError = null) }
        when (val result = marketData.instrument(symbol, accountId)) {
            is ApiResult.Success -> mutate {
                val rules = InstrumentRules.of(result.data)
                it.copy(
                    phase = if (rules != null) TicketPhase.READY else TicketPhase.LOAD_FAILED,
                    detail = result.data,
                    rules = rules,
                    loadError = if (rules != null) null else TradeError.Unexpected,
                )
            }
            is ApiResult.Failure -> mutate { it.copy(phase = TicketPhase.LOAD_FAILED, loadError = TradeError.of(result)) }
        }
    }

    fun retryLoad() {
        val accountId = accounts.activeAccountId.value ?: return
        viewModelScope.launch { load(symbol.value, accountId) }
    }

    /** Switches the ticket to another symbol; the volume and levels start over. */
    fun selectSymbol(next: String) {
        val upper = next.uppercase()
        if (upper == symbol.value) return
        unconfirmed = null
        _state.value = NewOrderUiState(symbol = upper, input = NewOrderInput(_state.value.input.type, ""))
        symbol.value = upper
    }

    /** Makes the demo account the active one, so the ticket reloads for it. */
    fun switchToDemo() {
        val demo = _state.value.demoAccount ?: return
        viewModelScope.launch { accounts.select(demo.id) }
    }

    fun consumeResult() {
        mutate { it.copy(result = null) }
    }

    // ---- Input -----------------------------------------------------------

    fun setType(type: NewOrderType) = mutate { state ->
        // A pending type starts from a suggested trigger price when none is typed yet.
        val price = state.input.priceText.ifBlank {
            val rules = state.rules
            val market = state.market
            if (type.pending && rules != null && market != null) {
                NewOrderRules.suggestedPrice(type, rules, market).toPlainString()
            } else {
                ""
            }
        }
        state.copy(input = state.input.copy(type = type, priceText = price), submitError = null)
    }

    fun setVolume(text: String) = mutate { it.copy(input = it.input.copy(volumeText = text), volumeEdited = true) }

    fun applyVolumeChip(delta: BigDecimal) = mutate { state ->
        val rules = state.rules ?: return@mutate state
        val next = VolumeChips.apply(state.input.volumeText.toDecimalOrNull(), delta, rules.volume)
        state.copy(input = state.input.copy(volumeText = rules.volume.format(next)), volumeEdited = true)
    }

    fun setPrice(text: String) = mutate { it.copy(input = it.input.copy(priceText = text)) }

    fun stepPrice(direction: Int) = mutate { state ->
        state.copy(input = state.input.copy(priceText = stepLevel(state, state.input.priceText, direction)))
    }

    fun setStopLoss(text: String) = mutate { it.copy(input = it.input.copy(stopLossText = text)) }

    fun stepStopLoss(direction: Int) = mutate { state ->
        state.copy(input = state.input.copy(stopLossText = stepLevel(state, state.input.stopLossText, direction)))
    }

    fun setTakeProfit(text: String) = mutate { it.copy(input = it.input.copy(takeProfitText = text)) }

    fun stepTakeProfit(direction: Int) = mutate { state ->
        state.copy(input = state.input.copy(takeProfitText = stepLevel(state, state.input.takeProfitText, direction)))
    }

    fun setExpiry(choice: ExpiryChoice) = mutate { it.copy(input = it.input.copy(expiry = choice)) }

    /**
     * Moves [text] one pip in [direction]; an empty field starts from the order's entry price (the
     * trigger price of a pending order, else the market price of the side).
     */
    private fun stepLevel(state: NewOrderUiState, text: String, direction: Int): String {
        val rules = state.rules ?: return text
        val start = text.ifBlank {
            state.check?.price?.toPlainString()
                ?: state.market?.openPrice(sideOf(state))?.toPriceString(rules.digits)
                ?: return text
        }
        return NewOrderRules.stepPrice(start, direction, rules)?.toPlainString() ?: text
    }

    // ---- Size by risk ----------------------------------------------------

    fun setRiskSizing(enabled: Boolean) = mutate { state ->
        if (!enabled) return@mutate state.copy(riskSize = state.riskSize.off())
        // The stop distance starts from the stop loss already typed, or a safe default.
        val rules = state.rules
        val pips = state.riskSize.input.pipsText.ifBlank {
            if (rules == null) "" else RiskTools.startingPips(
                entry = state.check?.price ?: state.market?.openPrice(sideOf(state)),
                stopLoss = state.input.stopLossText.toDecimalOrNull(),
                side = sideOf(state),
                pipSize = rules.pipSize,
                minDistance = rules.minDistance,
            )
        }
        state.copy(riskSize = state.riskSize.copy(input = state.riskSize.input.copy(enabled = true, pipsText = pips)))
    }

    fun setRiskUnit(unit: RiskUnit) = mutateRisk { state, input ->
        val equity = state.account?.summary?.equity?.toDecimalOrNull()
        input.copy(unit = unit, amountText = RiskTools.convertRisk(input, unit, equity))
    }

    fun setRiskAmount(text: String) = mutateRisk { _, input -> input.copy(amountText = text) }

    fun stepRiskAmount(direction: Int) = mutateRisk { _, input -> input.copy(amountText = RiskTools.stepRisk(input, direction)) }

    fun setRiskPreset(percent: String) = mutateRisk { _, input ->
        input.copy(unit = RiskUnit.PERCENT_OF_EQUITY, amountText = percent)
    }

    fun setRiskPips(text: String) = mutateRisk { _, input -> input.copy(pipsText = text) }

    fun stepRiskPips(direction: Int) = mutateRisk { _, input -> input.copy(pipsText = RiskTools.stepPips(input.pipsText, direction)) }

    fun setRiskSide(side: OrderSide) = mutate { it.copy(riskSize = it.riskSize.copy(side = side)) }

    private fun mutateRisk(transform: (NewOrderUiState, RiskSizeInput) -> RiskSizeInput) =
        mutate { state -> state.copy(riskSize = state.riskSize.copy(input = transform(state, state.riskSize.input))) }

    /** The sizing request for [state], or null while sizing is off or its inputs are incomplete. */
    internal fun riskKeyOf(state: NewOrderUiState): RiskSizeKey? {
        val accountId = state.account?.id ?: return null
        val request = RiskTools.request(
            symbol = state.symbol,
            side = sideOf(state),
            type = state.input.type.apiType,
            price = state.check?.price?.toPlainString(),
            input = state.riskSize.input,
        ) ?: return null
        return RiskSizeKey(accountId, request)
    }

    /** Asks the server for the volume that risks the chosen amount, and puts it in the volume field. */
    internal suspend fun sizeByRisk(key: RiskSizeKey) {
        mutate { it.copy(riskSize = it.riskSize.copy(loading = true, failed = false)) }
        val result = trading.sizeByRisk(key.accountId, key.request)
        mutate { state ->
            // An answer for an ask that has changed meanwhile is dropped.
            if (riskKeyOf(state) != key) return@mutate state.copy(riskSize = state.riskSize.copy(loading = false))
            when (result) {
                is ApiResult.Success -> {
                    val volume = result.data.volume
                    state.copy(
                        riskSize = state.riskSize.copy(result = result.data, loading = false, failed = false),
                        input = if (volume != null) state.input.copy(volumeText = volume) else state.input,
                        volumeEdited = state.volumeEdited || volume != null,
                    )
                }
                is ApiResult.Failure -> state.copy(riskSize = state.riskSize.copy(loading = false, failed = true))
            }
        }
    }

    // ---- Preview and submit ----------------------------------------------

    /** Fetches the margin and cost preview for [key]; it is shown only while the key is current. */
    internal suspend fun preview(key: PreviewKey) {
        val result = trading.preview(key.accountId, OrderPreviewRequest(key.symbol, key.side, key.type, key.volume))
        if (result is ApiResult.Success) mutate { it.copy(preview = result.data, previewKey = key) }
    }

    /** Places the order on [side]; the outcome opens the result dialog or shows the error. */
    fun submit(side: OrderSide) {
        val state = _state.value
        if (!state.canSend(side)) return
        val account = state.account ?: return
        val request = requestOf(state, side) ?: return
        // The same order (whatever the live slippage price) is sent again under its first key, so a
        // retry after an unconfirmed answer cannot place it twice.
        val order = unconfirmed?.takeIf { it.request.copy(clientKey = null, slippagePrice = null) == request.copy(slippagePrice = null) }
            ?: UUID.randomUUID().toString().let { FrozenOrder(it, request.copy(clientKey = it)) }
        unconfirmed = order
        mutate { it.copy(submitting = side, submitError = null) }
        viewModelScope.launch {
            when (val result = trading.placeOrder(account.id, order.idempotencyKey, order.request)) {
                is ApiResult.Success -> {
                    unconfirmed = null
                    mutate { it.copy(submitting = null, result = TradeMessage.of(result.data, state.digits)) }
                }
                is ApiResult.Failure -> {
                    val error = TradeError.ofOrder(result)
                    if (error != TradeError.Unconfirmed) unconfirmed = null
                    mutate { it.copy(submitting = null, submitError = error) }
                }
            }
        }
    }

    /** The order request for [side] from the checked input; null while the input doesn't check. */
    private fun requestOf(state: NewOrderUiState, side: OrderSide): PlaceOrderRequest? {
        val rules = state.rules ?: return null
        val check = state.check ?: return null
        val volume = check.volume ?: return null
        val type = state.input.type
        val pending = type.pending
        return PlaceOrderRequest(
            symbol = state.symbol,
            side = side,
            type = type.apiType,
            volume = rules.volume.format(volume),
            price = if (pending) check.price?.toPlainString() else null,
            stopLoss = state.input.stopLossText.trim().ifBlank { null },
            takeProfit = state.input.takeProfitText.trim().ifBlank { null },
            expiresAt = if (pending) NewOrderRules.expiresAt(state.input.expiry, Instant.now()) else null,
            slippagePrice = if (pending) null else state.market?.openPrice(side)?.toPriceString(rules.digits),
        )
    }

    /** The preview key of [state]: set once the volume checks and an account is known. */
    private fun keyOf(state: NewOrderUiState): PreviewKey? {
        val accountId = state.account?.id ?: return null
        val rules = state.rules ?: return null
        val check = state.check ?: return null
        val volume = check.volume?.takeIf { check.volumeError == null } ?: return null
        val type = state.input.type
        if (type.pending && check.price == null) return null
        return PreviewKey(
            accountId = accountId,
            symbol = state.symbol,
            side = sideOf(state),
            type = type.apiType,
            volume = rules.volume.format(volume),
            price = check.price?.toPlainString(),
            stopLoss = state.input.stopLossText.ifBlank { null },
            takeProfit = state.input.takeProfitText.ifBlank { null },
        )
    }

    /** The side the ticket is worked out for: a pending type's own side, else the sizing side. */
    private fun sideOf(state: NewOrderUiState): OrderSide = state.input.type.side ?: state.riskSize.side

    private companion object {
        /** Pause before a preview or sizing request, so typing doesn't send one per key. */
        const val REQUEST_PAUSE_MS = 300L

        /** The ticket's first state from the route's symbol, volume, pending flag, type and price. */
        fun initialState(args: SavedStateHandle): NewOrderUiState {
            val requested = args.get<String>("type")?.let { name -> NewOrderType.entries.firstOrNull { it.name == name } }
            val pending = args.get<Boolean>("pending") == true
            // A pending ticket without a type (the market is closed) starts as a buy limit.
            val type = requested ?: if (pending) NewOrderType.BUY_LIMIT else NewOrderType.MARKET
            val volume = args.get<String>("volume")
            return NewOrderUiState(
                symbol = checkNotNull(args.get<String>("symbol")).uppercase(),
                input = NewOrderInput(type, volume.orEmpty(), priceText = args.get<String>("price").orEmpty()),
                volumeEdited = volume != null,
            )
        }
    }
}
