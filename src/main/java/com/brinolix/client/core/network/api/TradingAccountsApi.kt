/*
 * Declares the Retrofit calls for a user's trading accounts under trading-accounts/: listing
 * accounts and account types, reading one account or its summary, and creating, editing,
 * re-leveraging, archiving and demo-funding accounts. Every account-scoped call takes the account
 * id as a URL-encoded path segment. Nothing is cached, and each call is one request.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.AccountSummaryDto
import com.brinolix.client.core.model.AccountType
import com.brinolix.client.core.model.AccountTypeDto
import com.brinolix.client.core.model.ChangeLeverageRequest
import com.brinolix.client.core.model.CreateTradingAccountRequest
import com.brinolix.client.core.model.DemoTopUpRequest
import com.brinolix.client.core.model.TradingAccountDto
import com.brinolix.client.core.model.UpdateTradingAccountRequest

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Trading accounts — the instances a user trades on. `create` takes an `Idempotency-Key`.
 */
interface TradingAccountsApi {
    /**
     * A null type omits the query parameter, so the server receives no type filter; accountTypes
     * below follows the same rule.
     */
    @GET("trading-accounts")
    suspend fun accounts(@Query("type") type: AccountType? = null): List<TradingAccountDto>

    @GET("trading-accounts/{id}")
    suspend fun account(@Path("id") id: String): TradingAccountDto

    @GET("trading-accounts/{id}/summary")
    suspend fun summary(@Path("id") id: String): AccountSummaryDto

    @GET("trading-accounts/types")
    suspend fun accountTypes(@Query("type") type: AccountType? = null): List<AccountTypeDto>

    /**
     * The Idempotency-Key header is required here, so the caller must generate it and send the
     * same value again when retrying one creation, letting the server match the retry to the first
     * attempt.
     */
    @POST("trading-accounts")
    suspend fun createAccount(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body body: CreateTradingAccountRequest,
    ): TradingAccountDto

    @PATCH("trading-accounts/{id}")
    suspend fun updateAccount(
        @Path("id") id: String,
        @Body body: UpdateTradingAccountRequest,
    ): TradingAccountDto

    @PUT("trading-accounts/{id}/leverage")
    suspend fun changeLeverage(
        @Path("id") id: String,
        @Body body: ChangeLeverageRequest,
    ): TradingAccountDto

    @POST("trading-accounts/{id}/archive")
    suspend fun archive(@Path("id") id: String)

    /**
     * Top-up answers with the refreshed summary rather than the account, whereas demoReset returns
     * the TradingAccountDto itself.
     */
    @POST("trading-accounts/{id}/demo-top-up")
    suspend fun demoTopUp(
        @Path("id") id: String,
        @Body body: DemoTopUpRequest,
    ): AccountSummaryDto

    @POST("trading-accounts/{id}/demo-reset")
    suspend fun demoReset(@Path("id") id: String): TradingAccountDto
}
