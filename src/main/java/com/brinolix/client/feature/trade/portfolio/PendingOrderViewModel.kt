/*
 * Drives a sheet that edits or cancels one pending order. start copies the order out of the
 * current accounts snapshot and launches a session that collects quotes and account snapshots and
 * fetches instrument rules once. Every edit and every stream update passes through mutate, which
 * re-runs validation against the latest rules, order, quote and typed price. save and cancelOrder
 * send their requests in coroutines that outlive the session and write back through updateSheet,
 * so a result only lands if the sheet still shows the same order. Successes, and failures after
 * the sheet has closed, reach the host through outcomes.
 */
package com.brinolix.client.feature.trade.portfolio

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ModifyOrderRequest
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.Patch
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.domain.InstrumentRules
import com.brinolix.client.feature.trade.domain.LevelInput
import com.brinolix.client.feature.trade.domain.MarketPrices
import com.brinolix.client.feature.trade.domain.OrderValidation
import com.brinolix.client.feature.trade.domain.StopsRules
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceString
import com.brinolix.client.feature.trade.ui.SheetOutcome
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The presentation logic behind the pending-order sheet.
 *
 * A single session observes, independently:
 *
 *  - the **accounts** stream, so the order's state stays accurate and the sheet is marked gone if the order
 *    disappears;
 *  - the **quote** stream, so the current market and the price band stay live;
 *  - the **instrument rules**, fetched once when the session starts.
 *
 * Modify/cancel is decoupled from those reads: changing the price does not restart the streams.
 */
@HiltViewModel
class PendingOrderViewModel @Inject constructor(
    private val accounts: TradeAccountRepository,
    private val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
    private val trading: TradingRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(PendingOrderUiState())
    val state: StateFlow<PendingOrderUiState> = _state.asStateFlow()

    /** One-shot handoff to the host on a terminal result. */
    private val _outcomes = Channel<SheetOutcome>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each outcome to one collector only, and the buffered channel lets send
     * return without waiting for the host to collect.
     */
    val outcomes: Flow<SheetOutcome> = _outcomes.receiveAsFlow()

    /**
     * Besides scoping the streams, whether this job is active is how fail decides that the sheet
     * has closed.
     */
    private var session: Job? = null

    /**
     * Open the sheet for [orderId]. Reads the order and its account from the current live snapshot, then
     * opens the streams.
     */
    fun start(orderId: String) {
        // Reopening the same order while its streams run is a no-op, so typed text survives; any
        // other call cancels the old session first so two sets of collectors never write into the
        // same state.
        if (_state.value.orderId == orderId && session?.isActive == true) return
        session?.cancel()

        // Only the current value is read here; a null snapshot or an unknown id yields gone = true
        // and no session at all.
        val snapshot = accounts.live.value
        val order = snapshot?.orders?.firstOrNull { it.id == orderId }
        _state.value = PendingOrderUiState(
            orderId = orderId,
            order = order,
            gone = order == null,
            canTrade = snapshot?.account?.canTrade == true,
            quote = order?.let { quotes.quotes.value[it.symbol] }, // instant first paint from cache
        )
        // Without a found order no session starts, so rules never load and revalidate leaves the
        // derived fields empty.
        order?.let { session = viewModelScope.launch { observe(it) } }
    }

    /** Tear down the streams when the sheet closes. */
    fun stop() {
        // Only the streams stop; a save or cancel already launched keeps running in
        // viewModelScope, and with session null its failure is reported to the host.
        session?.cancel()
        session = null
    }

    // region Price and levels

    fun setPrice(text: String) = mutate { it.copy(priceText = numeric(text), error = null) }

    /**
     * Example: with pipSize 0.0001, a price of 1.1000 and direction 1 becomes 1.1001; any
     * direction of 0 or below steps down.
     */
    fun stepPrice(direction: Int) = mutate { it.copy(priceText = step(it.priceText, direction), error = null) }

    /**
     * toggle may seed a suggested level, and mutate then validates it together with the other
     * fields.
     */
    fun setStopLossEnabled(enabled: Boolean) = mutate { it.copy(stopLoss = toggle(it, it.stopLoss, enabled, isStopLoss = true), error = null) }

    fun setTakeProfitEnabled(enabled: Boolean) = mutate { it.copy(takeProfit = toggle(it, it.takeProfit, enabled, isStopLoss = false), error = null) }

    fun setStopLoss(text: String) = mutate { it.copy(stopLoss = it.stopLoss.copy(text = numeric(text)), error = null) }

    fun setTakeProfit(text: String) = mutate { it.copy(takeProfit = it.takeProfit.copy(text = numeric(text)), error = null) }

    fun stepStopLoss(direction: Int) = mutate { it.copy(stopLoss = it.stopLoss.copy(text = step(it.stopLoss.text, direction))) }

    fun stepTakeProfit(direction: Int) = mutate { it.copy(takeProfit = it.takeProfit.copy(text = step(it.takeProfit.text, direction))) }

    // endregion

    // region Mutations

    /** Apply the staged price and levels — only fields the user actually changed. */
    fun save() {
        // Works from one snapshot of the state, so the request and the order id it targets cannot
        // disagree.
        val current = _state.value
        if (!current.canSave) return
        val order = current.order ?: return

        // An unchanged price, or one that does not parse, is sent as Keep rather than Set.
        val price = if (current.priceChanged) {
            current.priceText.toDecimalOrNull()?.let { Patch.Set(it.toPriceString(current.digits)) } ?: Patch.Keep
        } else {
            Patch.Keep
        }
        val request = ModifyOrderRequest(
            price = price,
            stopLoss = levelPatch(
                original = order.stopLoss,
                input = current.stopLoss,
                digits = current.digits
            ),
            takeProfit = levelPatch(
                original = order.takeProfit,
                input = current.takeProfit,
                digits = current.digits
            ),
        )
        // The busy flag is raised inside the coroutine, so it only reaches the sheet if that sheet
        // is still bound to this order.
        viewModelScope.launch {
            updateSheet(order.id) { it.copy(saving = true, error = null) }
            val result = trading.modifyOrder(order.accountId, order.id, request)
            // Cleared before the outcome is dispatched, so fail sees an idle sheet when it records
            // the error.
            updateSheet(order.id) { it.copy(saving = false) }
            when (result) {
                is ApiResult.Success -> finish(order.id, TradeMessage.OrderModified(result.data.number))
                is ApiResult.Failure -> fail(order.id, TradeError.of(result))
            }
        }
    }

    /** First tap arms, second fires. */
    fun cancelOrder() {
        // The first call only sets confirmingCancel; the request goes out on a second call made
        // while that flag is still set.
        val current = _state.value
        val order = current.order ?: return
        // Taps while a cancellation is in flight are ignored, which avoids sending a second
        // request for the same order.
        if (current.cancelling) return

        if (!current.confirmingCancel) {
            _state.update { it.copy(confirmingCancel = true) }
            return
        }
        viewModelScope.launch {
            updateSheet(order.id) { it.copy(cancelling = true, error = null) }
            val result = trading.cancelOrder(order.accountId, order.id)
            // Disarms as well, so a retry after a failure needs two taps again.
            updateSheet(order.id) { it.copy(confirmingCancel = false, cancelling = false) }
            when (result) {
                is ApiResult.Success -> finish(order.id, TradeMessage.OrderCancelled(result.data.number))
                is ApiResult.Failure -> fail(order.id, TradeError.of(result))
            }
        }
    }
    /** A terminal success: hand the result to the host. */
    private suspend fun finish(orderId: String, message: TradeMessage) {
        // closeSheet is true because the server accepted the change.
        _outcomes.send(SheetOutcome(orderId, message, closeSheet = true))
    }

    /**
     * A failed attempt: park the error in the sheet, and mark it for the host — but only if the sheet is
     * already closed, otherwise the host would dismiss a fresh, working sheet.
     */
    private suspend fun fail(orderId: String, error: TradeError) {
        updateSheet(orderId) { it.copy(error = error) }
        // Closed means either the state now belongs to another order or no session is running
        // after stop.
        val sheetClosed = _state.value.orderId != orderId || session?.isActive != true
        if (sheetClosed) _outcomes.send(SheetOutcome(orderId, TradeMessage.Failed(error), closeSheet = false))
    }
    /** Update the sheet's state only if it is still bound to [orderId] (the sheet may have been reopened). */
    private fun updateSheet(orderId: String, transform: (PendingOrderUiState) -> PendingOrderUiState) {
        // The check and the transform happen inside one atomic update, so a start for another
        // order between them cannot be overwritten.
        _state.update { if (it.orderId == orderId) transform(it) else it }
    }

    // endregion

    // region Observing

    private suspend fun observe(order: OrderDto) = coroutineScope {
        // Ticks whose map lacks this symbol are skipped, keeping the last known quote.
        launch {
            quotes.watch(setOf(order.symbol)).collect { map ->
                map[order.symbol]?.let { quote ->
                    mutate { it.copy(quote = quote) }
                }
            }
        }
        launch {
            accounts.live.collect { snapshot ->
                val fresh = snapshot?.orders?.firstOrNull { it.id == order.id }
                // A null snapshot is treated the same as a snapshot without this order.
                if (snapshot == null || fresh == null) {
                    // The order is no longer in the live snapshot.
                    // Not flagged while a cancellation we initiated is in flight — the order may simply have
                    // left the book because of our own request.
                    _state.update { if (it.cancelling) it else it.copy(gone = true) }
                } else {
                    // Goes through mutate so price and stop checks are re-derived against the
                    // fresh order and its side and type.
                    mutate { it.copy(order = fresh, canTrade = snapshot.account.canTrade) }
                }
            }
        }

        // Instrument rules: fetched once per session.
        when (val result = marketData.instrument(order.symbol, order.accountId)) {
            is ApiResult.Success -> {
                // Rules can be null even on success; that case is recorded as
                // TradeError.Unexpected further down.
                val rules = InstrumentRules.of(result.data)
                // Seeding replaces any price or level text typed before the rules arrived, and the
                // seeded values are validated at once by mutate.
                mutate {
                    it.copy(
                        detail = result.data,
                        rules = rules,
                        // Seed the price box with the order's own price.
                        priceText = order.price?.toDecimalOrNull()?.toPriceString(result.data.digits) ?: "",
                        stopLoss = levelInputOf(order.stopLoss, result.data.digits),
                        takeProfit = levelInputOf(order.takeProfit, result.data.digits),
                        loadError = if (rules == null) TradeError.Unexpected else null,
                    )
                }
            }

            is ApiResult.Failure -> _state.update { it.copy(loadError = TradeError.of(result)) }
        }
    }

    // endregion

    // region Derivation

    /** Mutate a field, then re-derive the validation it invalidates. */
    private fun mutate(transform: (PendingOrderUiState) -> PendingOrderUiState) {
        // Runs on every change, quote ticks included, so band, errors and reference always match
        // the fields they came from.
        _state.update { revalidate(transform(it)) }
    }

    /**
     * Re-derive the price band, price check, and stop/take validation. Recomputed on every change.
     */
    private fun revalidate(state: PendingOrderUiState): PendingOrderUiState {
        // Until rules and order are both present the derived fields keep their previous values.
        val rules = state.rules ?: return state
        val order = state.order ?: return state

        val (band, priceError) = OrderValidation.checkPendingPrice(
            side = order.side,
            type = order.type,
            text = state.priceText,
            rules = rules,
            market = state.quote?.let(MarketPrices::of),
        )
        // Only a positive parsed price counts; for "0" or "abc" the reference is null, which also
        // blocks the suggestion in toggle.
        val reference = state.priceText.toDecimalOrNull()?.takeIf { it.signum() > 0 }

        val stops = OrderValidation.checkStops(
            side = order.side,
            reference = reference,
            stopLoss = state.stopLoss,
            takeProfit = state.takeProfit,
            rules = rules,
        )

        return state.copy(
            priceBounds = band,
            priceCheck = priceError,
            stops = stops,
            reference = reference,
        )
    }

    /**
     * Flip a level switch, seeding a suggested level when it is enabled with a blank field.
     */
    private fun toggle(state: PendingOrderUiState, current: LevelInput, enabled: Boolean, isStopLoss: Boolean): LevelInput {
        // Turning a level off, or on with text already present, keeps the text and only flips the
        // flag.
        if (!enabled || current.text.isNotBlank()) return current.copy(enabled = enabled)
        // When rules, order or reference are missing the level is enabled with its blank text left
        // as it was.
        val rules = state.rules ?: return current.copy(enabled = true)
        val order = state.order ?: return current.copy(enabled = true)
        val reference = state.reference ?: return current.copy(enabled = true)

        val suggested = StopsRules.suggestedLevel(
            side = order.side,
            isStopLoss = isStopLoss,
            reference = reference,
            distance = rules.minDistance,
            fallbackDistance = rules.pipSize * BigDecimal.TEN,
        ).takeIf { it.signum() > 0 }
        // A suggestion of zero or below leaves the field empty instead of seeding it.
        return LevelInput(enabled = true, text = suggested?.toPriceString(rules.digits) ?: "")
    }

    private fun step(text: String, direction: Int): String {
        val rules = _state.value.rules ?: return text
        val value = text.toDecimalOrNull() ?: return text
        val stepped = if (direction > 0) value + rules.pipSize else value - rules.pipSize
        // A step that would reach zero or below returns the text unchanged; for example 0.0001
        // minus a pip of 0.0001 gives 0, so the text stays 0.0001.
        return stepped.takeIf { it.signum() > 0 }?.toPriceString(rules.digits) ?: text
    }

    /**
     * Sanitise a price field to what a price can hold: digits and decimal separators. The length cap
     * stops an absurd paste.
     */
    private fun numeric(text: String): String = text
        .filter { it.isDigit() || it == '.' || it == ',' }
        .take(MAX_INPUT_LENGTH)

    // endregion
    private companion object {
        // Applied after filtering, so a pasted string keeps its first 16 digits and separators;
        // both '.' and ',' survive, and parsing them is left to toDecimalOrNull.
        const val MAX_INPUT_LENGTH = 16
    }
}
