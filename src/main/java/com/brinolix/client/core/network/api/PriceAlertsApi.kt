/*
 * Declares create, list, partial update and delete calls for price alerts as a Retrofit interface;
 * each alert is addressed by id in the path, and create and update return the server's resulting
 * PriceAlertDto.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.CreatePriceAlertRequest
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.PriceAlertDto
import com.brinolix.client.core.model.PriceAlertStatus
import com.brinolix.client.core.model.UpdatePriceAlertRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Client price-alert CRUD. */
interface PriceAlertsApi {
    /**
     * status, symbol, page and pageSize are all optional and dropped from the query when null.
     */
    @GET("price-alerts") suspend fun alerts(
        @Query("status") status: PriceAlertStatus? = null,
        @Query("symbol") symbol: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<PriceAlertDto>

    @POST("price-alerts") suspend fun create(@Body body: CreatePriceAlertRequest): PriceAlertDto

    /**
     * The body goes out with PATCH, the HTTP verb for partial changes.
     */
    @PATCH("price-alerts/{id}") suspend fun update(
        @Path("id") id: String,
        @Body body: UpdatePriceAlertRequest,
    ): PriceAlertDto

    @DELETE("price-alerts/{id}") suspend fun delete(@Path("id") id: String)
}
