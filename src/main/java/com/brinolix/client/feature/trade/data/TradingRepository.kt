/*
 * Wraps each trading endpoint in apiCall. For every call that changes state, it brackets the
 * network request with journal entries and keeps the locally held account snapshot in step with
 * the server's answer. Each mutating method follows one order: read the current row from the live
 * snapshot for the "sent" entry, call the API, run syncOnBlock, then either apply the returned
 * rows before journaling the answer or journal the error. Previews, history pages and
 * single-position lookups pass straight through apiCall with no journal or snapshot side effects.
 * The snapshot is held by TradeAccountRepository; this class only reads it and feeds it rows.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.CloseAllPositionsRequest
import com.brinolix.client.core.model.CloseAllPositionsResponse
import com.brinolix.client.core.model.CloseByPositionRequest
import com.brinolix.client.core.model.CloseByPositionResponse
import com.brinolix.client.core.model.ClosePositionRequest
import com.brinolix.client.core.model.ClosePositionResponse
import com.brinolix.client.core.model.ClosedPositionsPage
import com.brinolix.client.core.model.DealDto
import com.brinolix.client.core.model.ModifyOrderRequest
import com.brinolix.client.core.model.ModifyPositionRequest
import com.brinolix.client.core.model.OrderDto
import com.brinolix.client.core.model.OrderPreviewDto
import com.brinolix.client.core.model.OrderPreviewRequest
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PlaceOrderRequest
import com.brinolix.client.core.model.PlaceOrderResponse
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.ReversePositionRequest
import com.brinolix.client.core.model.ReversePositionResponse
import com.brinolix.client.core.model.RiskSizeDto
import com.brinolix.client.core.model.RiskSizeRequest
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.TradingApi
import com.brinolix.client.feature.trade.journal.JournalMessages
import com.brinolix.client.feature.trade.journal.TradeActivityLog

import java.time.Instant

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

/**
 * The trading write and read paths.
 *
 * Every call delegates to [TradingApi] through [apiCall] and returns the typed [ApiResult].
 * A mutating call records the request it sends in the activity journal, applies the returned rows into
 * [TradeAccountRepository] and records the answer or the failure. When a place / modify / close / reverse
 * call fails with an error that blocks the account, the accounts are refreshed before the failure is
 * returned unchanged.
 */
@Singleton
class TradingRepository @Inject constructor(
    private val tradingApi: TradingApi,
    private val accounts: TradeAccountRepository,
    private val json: Json,
    private val activity: TradeActivityLog,
) {
    /**
     * Neither preview nor sizeByRisk touches the journal or the snapshot, so repeated calls leave
     * no journal entries and change no local state.
     */
    suspend fun preview(accountId: String, request: OrderPreviewRequest): ApiResult<OrderPreviewDto> =
        apiCall(json) { tradingApi.preview(accountId, request) }

    suspend fun sizeByRisk(accountId: String, request: RiskSizeRequest): ApiResult<RiskSizeDto> =
        apiCall(json) { tradingApi.sizeByRisk(accountId, request) }

    /**
     * The idempotencyKey is forwarded unchanged and is neither generated nor stored here, so
     * choosing and reusing a key is left to the caller.
     */
    suspend fun placeOrder(
        accountId: String,
        idempotencyKey: String,
        request: PlaceOrderRequest,
    ): ApiResult<PlaceOrderResponse> {
        // The sent entry is written before the network call, so the journal shows the attempt even
        // when the call fails or the coroutine is cancelled before the also block runs.
        activity.record(JournalMessages.orderSent(request))
        return apiCall(json) { tradingApi.placeOrder(accountId, idempotencyKey, request) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // The order row is applied first, and the position only when the response
                        // carries one; when position is null, only the order list changes.
                        accounts.applyOrder(result.data.order)
                        result.data.position?.let(accounts::applyPosition)
                        // Journaling after applying means the answer entry is written once the
                        // snapshot already holds the returned rows.
                        activity.record(JournalMessages.orderAnswer(result.data))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.ofOrder(result)))
                }
            }
    }

    suspend fun modifyPosition(
        accountId: String,
        positionId: String,
        request: ModifyPositionRequest,
    ): ApiResult<PositionDto> {
        // livePosition is read before the call, so the entry describes the position as it stood
        // before the change. It may be null when the position is not in the snapshot, which is why
        // positionId is passed as well.
        activity.record(JournalMessages.modifyPositionSent(livePosition(positionId), positionId, request))
        return apiCall(json) { tradingApi.modifyPosition(accountId, positionId, request) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // The server's returned position is applied, so the snapshot holds the
                        // values the server accepted rather than the ones requested.
                        accounts.applyPosition(result.data)
                        activity.record(JournalMessages.positionModified(result.data))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    /**
     * volume is optional and is wrapped into ClosePositionRequest as is; a null volume is sent
     * through unchanged.
     */
    suspend fun closePosition(
        accountId: String,
        positionId: String,
        idempotencyKey: String,
        volume: String?,
    ): ApiResult<ClosePositionResponse> {
        // Same pre-call snapshot read as modifyPosition, with the requested volume added to the
        // entry.
        activity.record(JournalMessages.closeSent(livePosition(positionId), positionId, volume))
        val body = ClosePositionRequest(volume)
        return apiCall(json) { tradingApi.closePosition(accountId, positionId, idempotencyKey, body) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // The response's position is applied after a successful close, so the
                        // snapshot takes on the server's resulting state for that position.
                        accounts.applyPosition(result.data.position)
                        activity.record(JournalMessages.closed(result.data))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    suspend fun closeByPosition(
        accountId: String,
        positionId: String,
        idempotencyKey: String,
        byPositionId: String,
    ): ApiResult<CloseByPositionResponse> {
        // closeSent is reused with a null volume. Only positionId's row is looked up, so the sent
        // entry names just one of the two positions.
        activity.record(JournalMessages.closeSent(livePosition(positionId), positionId, null))
        return apiCall(json) { tradingApi.closeByPosition(accountId, positionId, idempotencyKey, CloseByPositionRequest(byPositionId)) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // Both legs are applied before either is journaled, and closed is always
                        // recorded before closedBy.
                        accounts.applyPosition(result.data.closed.position)
                        accounts.applyPosition(result.data.closedBy.position)
                        activity.record(JournalMessages.closed(result.data.closed))
                        activity.record(JournalMessages.closed(result.data.closedBy))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    suspend fun reversePosition(
        accountId: String,
        positionId: String,
        idempotencyKey: String,
        request: ReversePositionRequest,
    ): ApiResult<ReversePositionResponse> {
        // The sent entry carries only the pre-call position and its id; the request body is not
        // journaled.
        activity.record(JournalMessages.reverseSent(livePosition(positionId), positionId))
        return apiCall(json) { tradingApi.reversePosition(accountId, positionId, idempotencyKey, request) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // A reverse returns two results. The closed leg updates the old position,
                        // then the opened leg adds its order and, only if present, its new
                        // position.
                        accounts.applyPosition(result.data.closed.position)
                        accounts.applyOrder(result.data.opened.order)
                        result.data.opened.position?.let(accounts::applyPosition)
                        activity.record(JournalMessages.closed(result.data.closed))
                        activity.record(JournalMessages.orderAnswer(result.data.opened))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    suspend fun closeAll(
        accountId: String,
        idempotencyKey: String,
        request: CloseAllPositionsRequest,
    ): ApiResult<CloseAllPositionsResponse> {
        // Only request.symbol goes into the sent entry; the rest of the request is not journaled.
        activity.record(JournalMessages.closeAllSent(request.symbol))
        return apiCall(json) { tradingApi.closeAllPositions(accountId, idempotencyKey, request) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // Each returned close is applied in turn. An empty closed list applies
                        // nothing but still records the answer.
                        result.data.closed.forEach { accounts.applyPosition(it.position) }
                        activity.record(JournalMessages.closeAllAnswer(result.data))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    suspend fun modifyOrder(
        accountId: String,
        orderId: String,
        request: ModifyOrderRequest,
    ): ApiResult<OrderDto> {
        // The order is read from the snapshot before the call, so the entry shows it as it was
        // before the modification, or null if it is not held locally.
        activity.record(JournalMessages.modifyOrderSent(liveOrder(orderId), orderId, request))
        return apiCall(json) { tradingApi.modifyOrder(accountId, orderId, request) }
            .syncOnBlock()
            .also { result ->
                when (result) {
                    is ApiResult.Success -> {
                        accounts.applyOrder(result.data)
                        activity.record(JournalMessages.orderModified(result.data))
                    }
                    is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
                }
            }
    }

    /**
     * cancelOrder does not run syncOnBlock, so a failure here never triggers accounts.refresh();
     * it goes straight to the journal and back to the caller.
     */
    suspend fun cancelOrder(accountId: String, orderId: String): ApiResult<OrderDto> {
        activity.record(JournalMessages.cancelSent(liveOrder(orderId), orderId))
        return apiCall(json) { tradingApi.cancelOrder(accountId, orderId) }.also { result ->
            when (result) {
                is ApiResult.Success -> {
                    // The server's returned order is applied as a row rather than being removed
                    // locally, so its final state comes from the response.
                    accounts.applyOrder(result.data)
                    activity.record(JournalMessages.cancelled(result.data))
                }
                is ApiResult.Failure -> activity.record(JournalMessages.failed(TradeError.of(result)))
            }
        }
    }

    /**
     * from and to are sent as Instant.toString() text, the ISO-8601 UTC form ending in Z. page and
     * pageSize are forwarded without checks.
     */
    suspend fun closedPositions(
        accountId: String,
        from: Instant,
        to: Instant,
        page: Int,
        pageSize: Int,
        symbol: String? = null,
    ): ApiResult<ClosedPositionsPage> =
        apiCall(json) {
            // The API takes symbol before page and pageSize, unlike this method's parameter order.
            tradingApi.closedPositions(accountId, from.toString(), to.toString(), symbol, page, pageSize)
        }

    suspend fun orderHistory(
        accountId: String,
        from: Instant,
        to: Instant,
        page: Int,
        pageSize: Int,
        symbol: String? = null,
    ): ApiResult<Paginated<OrderDto>> =
        apiCall(json) {
            tradingApi.orderHistory(accountId, from.toString(), to.toString(), symbol, page, pageSize)
        }

    /**
     * Same shape as closedPositions and orderHistory, differing only in the endpoint and the
     * Paginated<DealDto> result.
     */
    suspend fun deals(
        accountId: String,
        from: Instant,
        to: Instant,
        page: Int,
        pageSize: Int,
        symbol: String? = null,
    ): ApiResult<Paginated<DealDto>> =
        apiCall(json) {
            tradingApi.deals(accountId, from.toString(), to.toString(), symbol, page, pageSize)
        }

    /**
     * Fetches one position from the server without applying it to the snapshot.
     */
    suspend fun position(accountId: String, positionId: String): ApiResult<PositionDto> =
        apiCall(json) { tradingApi.position(accountId, positionId) }

    /**
     * Returns null when there is no live snapshot or no position with that id; with duplicate ids,
     * the first match wins.
     */
    private fun livePosition(positionId: String): PositionDto? =
        accounts.live.value?.positions?.firstOrNull { it.id == positionId }

    /**
     * Same lookup as livePosition, over the live orders.
     */
    private fun liveOrder(orderId: String): OrderDto? =
        accounts.live.value?.orders?.firstOrNull { it.id == orderId }

    // Refreshes the accounts when the failure blocks the account, then returns the result unchanged.
    private suspend fun <T> ApiResult<T>.syncOnBlock(): ApiResult<T> = also { result ->
        if (result is ApiResult.Failure && TradeError.of(result).blocksAccount) accounts.refresh()
    }
}
