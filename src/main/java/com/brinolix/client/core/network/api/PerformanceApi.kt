/*
 * Declares two GET calls that read a trading account's performance, addressed by accountId in the
 * path: a period summary and a single-day trade list.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.PerformanceDayTradesDto
import com.brinolix.client.core.model.PerformanceDto
import com.brinolix.client.core.model.PerformancePeriod
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Client trading-account performance surface. */
interface PerformanceApi {
    /**
     * period is required; from, to and tz are plain strings sent as given and left out when null,
     * so their format is the caller's concern.
     */
    @GET("trading-accounts/{accountId}/performance") suspend fun performance(
        @Path("accountId") accountId: String,
        @Query("period") period: PerformancePeriod,
        @Query("from") from: String? = null,
        @Query("to") to: String? = null,
        @Query("tz") tz: String? = null,
    ): PerformanceDto

    /** Calendar day drill-in. */
    @GET("trading-accounts/{accountId}/performance/day") suspend fun day(
        @Path("accountId") accountId: String,
        @Query("date") date: String,
        @Query("tz") tz: String? = null,
    ): PerformanceDayTradesDto
}
