/*
 * Declares the Retrofit calls that act on a single trading account, grouped as orders, positions,
 * sizing and history, all under trading-accounts/{accountId}/. Every method takes the account id
 * first, and order or position actions add their own id as a further path segment. Placing orders
 * and closing, closing all, reversing or closing-by positions require an Idempotency-Key header
 * supplied by the caller. preview and sizeByRisk return computed figures that callers can request
 * before placeOrder. Deal and order history page with page and pageSize.
 */
package com.brinolix.client.core.network.api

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
import com.brinolix.client.core.model.OrderStatus
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PlaceOrderRequest
import com.brinolix.client.core.model.PlaceOrderResponse
import com.brinolix.client.core.model.PositionDto
import com.brinolix.client.core.model.ReversePositionRequest
import com.brinolix.client.core.model.ReversePositionResponse
import com.brinolix.client.core.model.RiskSizeDto
import com.brinolix.client.core.model.RiskSizeRequest

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The trading surface for one account — `/trading-accounts/{id}/…`. Placing orders and
 * closing, reversing or closing-by positions carry an `Idempotency-Key`.
 */
interface TradingApi {
    // ---- orders ----
    @GET("trading-accounts/{accountId}/orders")
    suspend fun orders(
        @Path("accountId") accountId: String,
        @Query("status") status: OrderStatus? = null,
    ): List<OrderDto>

    /**
     * The caller generates the key and must keep it identical across retries of the same order, so
     * the server can recognise a repeated request after a timeout instead of treating it as a new
     * order.
     */
    @POST("trading-accounts/{accountId}/orders")
    suspend fun placeOrder(
        @Path("accountId") accountId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: PlaceOrderRequest,
    ): PlaceOrderResponse

    /**
     * Editing and cancelling a pending order take no Idempotency-Key, and cancel uses DELETE but
     * still returns the resulting OrderDto.
     */
    @PATCH("trading-accounts/{accountId}/orders/{orderId}")
    suspend fun modifyOrder(
        @Path("accountId") accountId: String,
        @Path("orderId") orderId: String,
        @Body body: ModifyOrderRequest,
    ): OrderDto

    @DELETE("trading-accounts/{accountId}/orders/{orderId}")
    suspend fun cancelOrder(
        @Path("accountId") accountId: String,
        @Path("orderId") orderId: String,
    ): OrderDto

    // ---- positions ----
    @GET("trading-accounts/{accountId}/positions")
    suspend fun positions(
        @Path("accountId") accountId: String,
        @Query("symbol") symbol: String? = null,
    ): List<PositionDto>

    @GET("trading-accounts/{accountId}/positions/{positionId}")
    suspend fun position(
        @Path("accountId") accountId: String,
        @Path("positionId") positionId: String,
    ): PositionDto

    /**
     * Modify is a PATCH without an Idempotency-Key, unlike the close, close-all, reverse and
     * close-by calls below.
     */
    @PATCH("trading-accounts/{accountId}/positions/{positionId}")
    suspend fun modifyPosition(
        @Path("accountId") accountId: String,
        @Path("positionId") positionId: String,
        @Body body: ModifyPositionRequest,
    ): PositionDto

    /**
     * The Idempotency-Key sits between the path ids and the body; Retrofit binds by annotation, so
     * parameter order matters only to Kotlin callers.
     */
    @POST("trading-accounts/{accountId}/positions/{positionId}/close")
    suspend fun closePosition(
        @Path("accountId") accountId: String,
        @Path("positionId") positionId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: ClosePositionRequest,
    ): ClosePositionResponse

    /**
     * close-all is a literal path segment rather than a position id, so the account id alone
     * scopes this request.
     */
    @POST("trading-accounts/{accountId}/positions/close-all")
    suspend fun closeAllPositions(
        @Path("accountId") accountId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CloseAllPositionsRequest,
    ): CloseAllPositionsResponse

    @POST("trading-accounts/{accountId}/positions/{positionId}/reverse")
    suspend fun reversePosition(
        @Path("accountId") accountId: String,
        @Path("positionId") positionId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: ReversePositionRequest,
    ): ReversePositionResponse

    @POST("trading-accounts/{accountId}/positions/{positionId}/close-by")
    suspend fun closeByPosition(
        @Path("accountId") accountId: String,
        @Path("positionId") positionId: String,
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CloseByPositionRequest,
    ): CloseByPositionResponse

    // ---- sizing ----
    @POST("trading-accounts/{accountId}/orders/preview")
    suspend fun preview(
        @Path("accountId") accountId: String,
        @Body body: OrderPreviewRequest,
    ): OrderPreviewDto

    /**
     * Like preview, this sends its inputs as a request body and takes no Idempotency-Key, unlike
     * placeOrder.
     */
    @POST("trading-accounts/{accountId}/orders/size-by-risk")
    suspend fun sizeByRisk(
        @Path("accountId") accountId: String,
        @Body body: RiskSizeRequest,
    ): RiskSizeDto

    // ---- history ----
    @GET("trading-accounts/{accountId}/history/deals")
    suspend fun deals(
        @Path("accountId") accountId: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("symbol") symbol: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<DealDto>

    /**
     * All three history calls share the same optional filters: each null argument is left out of
     * the query, and from and to are sent as the raw strings given, so callers must format them as
     * the server expects.
     */
    @GET("trading-accounts/{accountId}/history/orders")
    suspend fun orderHistory(
        @Path("accountId") accountId: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("symbol") symbol: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<OrderDto>

    /**
     * Unlike deals and orderHistory, closed positions come back as ClosedPositionsPage rather than
     * Paginated, so paging fields must be read from that type.
     */
    @GET("trading-accounts/{accountId}/history/positions")
    suspend fun closedPositions(
        @Path("accountId") accountId: String,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("symbol") symbol: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): ClosedPositionsPage
}
