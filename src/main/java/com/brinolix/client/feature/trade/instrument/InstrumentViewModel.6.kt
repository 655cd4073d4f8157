/*
 * Turns instrument-screen actions into repository calls and reports every outcome as a one-shot
 * TradeEvent on a buffered channel. Each handler reads the current account snapshot from
 * accounts.live and does nothing when it is null or lacks the targeted position or order.
 * Close-all is serialized by the closingAll flag. Swipe close and cancel share the inFlight id
 * set, so a repeated swipe on the same id is dropped until its call returns. Swipes check the
 * quick-closing setting first and, when it is off, only ask the screen to open the item.
 */
package com.brinolix.client.feature.trade.instrument

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.CloseAllFilter
import com.brinolix.client.core.model.CloseAllPositionsRequest
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.PriceAlertRepository
import com.brinolix.client.feature.trade.data.TradeAccountRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.data.TradingRepository
import com.brinolix.client.feature.trade.data.TradingSettingsRepository
import com.brinolix.client.feature.trade.order.TradeEvent
import com.brinolix.client.feature.trade.ui.TradeMessage
import java.util.UUID
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

// This file shows part of the InstrumentViewModel class. It holds the handlers that delete a price
// alert, close all positions, swipe-close a position and swipe-cancel an order, and the background
// timestamp. Members used here but declared in other parts:
//   val symbol: String
class InstrumentViewModel(
    private val trading: TradingRepository,
    private val accounts: TradeAccountRepository,
    private val alerts: PriceAlertRepository,
    private val settings: TradingSettingsRepository,
) : ViewModel() {

    /** True while a close-all request is in flight. */
    private val closingAll = MutableStateFlow(false)

    private val accountId: StateFlow<String>

    /** One-shot events for the screen. */
    private val _events = Channel<TradeEvent>(Channel.BUFFERED)
    /** Terminal-action ids with a close/cancel in flight — add() false = ignore repeated swipe. */
    private val inFlight: MutableSet<String> = HashSet()

    /** Epoch-millis when the screen last went to the background. */
    private var backgroundAt: Long = 0

    /** Deletes a price alert and reports the outcome. */
    fun deleteAlert(alert: PriceAlertDto) {
        viewModelScope.launch {
            // Success and failure both end in a Message event; nothing else in this class changes
            // here.
            val result = alerts.delete(alert.id)
            _events.send(
                TradeEvent.Message(
                    when (result) {
                        is ApiResult.Success -> TradeMessage.AlertDeleted
                        is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
                    },
                ),
            )
        }
    }

    /** Close-all — guarded by the single `closingAll` in-flight gate. */
    fun closeAll(filter: CloseAllFilter) {
        // Without a live account snapshot there is no account id to close against, so the call is
        // dropped silently.
        val options = accounts.live.value ?: return
        // The flag is checked and set before the coroutine starts, so a second call made while the
        // first request is pending returns here instead of sending a duplicate.
        if (closingAll.value) return
        closingAll.value = true
        viewModelScope.launch {
            // A new random UUID string is generated for every call, so two separate close-all
            // calls never share one.
            val result = trading.closeAll(
                options.account.id, UUID.randomUUID().toString(),
                CloseAllPositionsRequest(symbol = symbol, filter = filter),
            )
            // For example, 3 closed and 1 failed gives PositionsClosed(3, 1, Rejected(code,
            // message)); only the first failure's error is carried, and it is null when nothing
            // failed or that failure has no error.
            val message = when (result) {
                is ApiResult.Success -> TradeMessage.PositionsClosed(
                    result.data.closed.size,
                    result.data.failed.size,
                    result.data.failed.firstOrNull()?.error?.let {
                        TradeError.Rejected(it.errorCode, it.message)
                    },
                )
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }
            // The gate is cleared before the send, so it reopens even while the event waits in the
            // channel buffer.
            closingAll.value = false
            _events.send(TradeEvent.Message(message))
        }
    }

    /**
     * Swipe-to-close a position: Quick-Closing on → direct close (gated by inFlight);
     * off → open the position instead.
     */
    fun swipeClosePosition(positionId: String) {
        val options = accounts.live.value ?: return
        // A stale or unknown id returns silently; the close uses the position's own accountId, not
        // the snapshot's account id.
        val position = options.positions.firstOrNull { it.id == positionId } ?: return
        viewModelScope.launch {
            // The setting is read on every swipe, so a change applies to the next swipe.
            if (!settings.current().quickClosing) {
                _events.send(TradeEvent.OpenPosition(positionId))
                return@launch
            }
            // add returns false when the id is already present, which drops the repeated swipe
            // without any event.
            if (!inFlight.add(positionId)) return@launch
            val result = trading.closePosition(position.accountId, position.id, UUID.randomUUID().toString(), null)
            // The id is freed as soon as the result returns, before the event is sent.
            inFlight.remove(positionId)
            // The currency comes from the snapshot captured before launch.
            _events.send(TradeEvent.Message(when (result) {
                is ApiResult.Success -> TradeMessage.of(result.data, null, options.account.currency)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }))
        }
    }

    /**
     * Swipe-to-cancel a pending order: Quick-Closing on → direct cancel (gated by inFlight);
     * off → open the order instead.
     */
    fun swipeCancelOrder(orderId: String) {
        val options = accounts.live.value ?: return
        // A null orders list is treated the same as an unknown id.
        val order = options.orders?.firstOrNull { it.id == orderId } ?: return
        viewModelScope.launch {
            if (!settings.current().quickClosing) {
                _events.send(TradeEvent.OpenOrder(orderId))
                return@launch
            }
            if (!inFlight.add(orderId)) return@launch
            val result = trading.cancelOrder(order.accountId, order.id)
            inFlight.remove(orderId)
            _events.send(TradeEvent.Message(when (result) {
                is ApiResult.Success -> TradeMessage.OrderCancelled(result.data.number)
                is ApiResult.Failure -> TradeMessage.Failed(TradeError.of(result))
            }))
        }
    }

    /** Screen went to the background — stamp the time. */
    fun onBackground() { backgroundAt = System.currentTimeMillis() }

}
