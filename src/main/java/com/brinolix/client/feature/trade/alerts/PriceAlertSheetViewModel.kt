/*
 * Runs the create-price-alert sheet: `start` opens a session that watches live quotes for one
 * symbol and, in parallel, loads instrument detail, both writing into a single `StateFlow`. Input
 * setters change that state through atomic `update` calls, so each edit is applied to the latest
 * value. `create` builds a request from one state snapshot, posts it, and then either emits on
 * `created` or stores the error. `start` must come first, because `create` returns early while the
 * symbol is null; `stop` cancels the session and resets everything.
 */
package com.brinolix.client.feature.trade.alerts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CreatePriceAlertRequest
import com.brinolix.client.core.model.PriceAlertCondition
import com.brinolix.client.core.model.PriceSide
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.MarketDataRepository
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.QuoteRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.toDecimalOrNull
import com.brinolix.client.feature.trade.domain.toPriceDecimal
import com.brinolix.client.feature.trade.domain.toPriceString
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State + actions for the Create-price-alert bottom sheet.
 *
 * Creation waits for the server's result: success emits on [created], failure
 * is kept in the state as the create error.
 */
@HiltViewModel
class PriceAlertSheetViewModel @Inject constructor(
    private val alerts: PriceAlertRepository,
    private val quotes: QuoteRepository,
    private val marketData: MarketDataRepository,
) : ViewModel() {

    /**
     * Owns both the quote collector and the detail load for the current symbol, so cancelling it
     * stops every writer from that session.
     */
    private var session: Job? = null

    private val _state = MutableStateFlow(PriceAlertSheetUiState())
    val state: StateFlow<PriceAlertSheetUiState> = _state.asStateFlow()

    /** One-shot: fired after a server-confirmed create. */
    private val _created = Channel<TradeMessage>(Channel.BUFFERED)
    val created: Flow<TradeMessage> = _created.receiveAsFlow()

    /** Open the sheet for [symbol]; prefill the threshold with the live bid. */
    fun start(symbol: String) {
        // Cancels the old session before the state is reset, so quotes for a previous symbol
        // cannot overwrite the new sheet.
        session?.cancel()
        // Reads the current quotes snapshot so the threshold can be prefilled at once, without
        // waiting for the first watch emission.
        val initialQuote = quotes.quotes.value[symbol]
        _state.value = PriceAlertSheetUiState(
            symbol = symbol,
            quote = initialQuote,
            priceText = initialQuote?.let { it.bid.toPriceDecimal(it.digits).toPriceString(it.digits) }
                .orEmpty(),
        )
        session = viewModelScope.launch {
            // Groups the collector and the detail load under one scope, so cancelling `session`
            // cancels both.
            coroutineScope {
                launch {
                    quotes.watch(setOf(symbol)).collect { map ->
                        val q = map[symbol] ?: return@collect
                        // `ifBlank` keeps any threshold already present and fills it from the bid
                        // only while it is empty, for example when no quote existed at `start`.
                        _state.update { s ->
                            s.copy(
                                quote = q,
                                priceText = s.priceText.ifBlank {
                                    q.bid.toPriceDecimal(q.digits).toPriceString(q.digits)
                                },
                            )
                        }
                    }
                }
                // Runs while the collector launched above keeps going; the result is written once,
                // as either detail or a load error.
                val detail = marketData.instrument(symbol, null)
                _state.update { s ->
                    when (detail) {
                        is ApiResult.Success -> s.copy(detail = detail.data)
                        is ApiResult.Failure -> s.copy(loadError = TradeError.of(detail))
                    }
                }
            }
        }
    }

    fun stop() {
        session?.cancel()
        session = null
        _state.value = PriceAlertSheetUiState()
    }

    /**
     * Prefill from a clicked price: it becomes the threshold, and the direction
     * is inferred against the live bid (below → BELOW, otherwise ABOVE).
     * A price that does not parse leaves the state unchanged.
     *
     * @param price the clicked price as a string.
     */
    fun prefill(price: String) {
        // Example: with a bid of 1.1000, "1.0950" gives BELOW, while "1.1000" or "1.2" gives
        // ABOVE. Without a quote the result is always ABOVE, and an unparseable price returns the
        // state unchanged.
        _state.update { s ->
            val clicked = price.toDecimalOrNull() ?: return@update s
            val bid = s.quote?.bid?.toPriceDecimal(s.quote.digits)
            val condition = if (bid != null && clicked < bid) {
                PriceAlertCondition.BELOW
            } else {
                PriceAlertCondition.ABOVE
            }
            s.copy(priceText = price, condition = condition)
        }
    }

    fun setCondition(condition: PriceAlertCondition) = _state.update { it.copy(condition = condition) }

    fun setPriceSide(side: PriceSide) = _state.update { it.copy(priceSide = side) }

    /** Free-text threshold: keep digits and separators, cap length. */
    fun setPrice(text: String) = _state.update { s ->
        s.copy(
            priceText = text.filter { it.isDigit() || it == '.' || it == ',' }.take(MAX_INPUT),
        )
    }

    /** Step the threshold by one point (falling back to the quote's digits when
     * the instrument's point size is unknown); non-positive results are ignored. */
    fun stepPrice(direction: Int) = _state.update { s ->
        val point = s.detail?.pointSize?.toDecimalOrNull()
            ?: BigDecimal.ONE.movePointLeft(s.digits)
        // Uses the typed text first, then the state's `currentPrice`, and otherwise makes no
        // change. With no `pointSize` and 5 digits, the point is 1 moved five places left, which
        // is 0.00001.
        val current = s.priceText.toDecimalOrNull() ?: s.currentPrice ?: return@update s
        // Any positive direction adds one point, and zero or a negative value subtracts one. For
        // example, 1.10000 stepped up becomes 1.10001.
        val next = if (direction > 0) current + point else current - point
        // With a point of 0.00001, stepping 0.00001 down gives zero and is ignored, so the
        // threshold always stays positive.
        if (next.signum() <= 0) s else s.copy(priceText = next.toPriceString(s.digits))
    }

    /**
     * Notes longer than 140 characters are cut, not rejected.
     */
    fun setNote(text: String) = _state.update { it.copy(note = text.take(MAX_NOTE)) }

    fun setExpiry(expiry: AlertExpiry) = _state.update { it.copy(expiry = expiry) }

    /** Submit. Server confirms; [created] emits on success. */
    fun create() {
        // The request is built from this single snapshot, so edits made while the call is in
        // flight do not change what is sent.
        val current = _state.value
        val symbol = current.symbol ?: return
        if (!current.canCreate) return
        val price = current.priceText.toDecimalOrNull() ?: return
        // A blank note is sent as null. A null duration means no expiry; otherwise the expiry is
        // set to submission time plus the duration, as an ISO-8601 `Instant` string.
        val request = CreatePriceAlertRequest(
            symbol = symbol,
            condition = current.condition,
            priceSide = current.priceSide,
            targetPrice = price.toPriceString(current.digits),
            note = current.note.trim().ifEmpty { null },
            expiresAt = current.expiry.duration?.let { Instant.now().plus(it).toString() },
        )
        viewModelScope.launch {
            // Clears any earlier create error before the call, so a retry does not show a stale
            // message.
            _state.update { it.copy(creating = true, error = null) }
            val result = alerts.create(request)
            when (result) {
                is ApiResult.Success -> {
                    _state.update { it.copy(creating = false) }
                    // The buffered channel holds the message until a collector reads it, and
                    // `receiveAsFlow` delivers each message to exactly one collector.
                    _created.send(TradeMessage.AlertCreated(symbol))
                }
                is ApiResult.Failure -> _state.update {
                    it.copy(creating = false, error = TradeError.of(result))
                }
            }
        }
    }

    /**
     * Length limits used by `setPrice` and `setNote`.
     */
    private companion object {
        /** Free-text threshold clamp. */
        const val MAX_INPUT = 16

        /** Note clamp. */
        const val MAX_NOTE = 140
    }
}
