/*
 * Declares the market-data and instrument-catalogue calls as a Retrofit interface, so an
 * implementation is generated at runtime and each method issues one GET against a path relative to
 * the base URL. Every method suspends and returns the decoded body or throws on a failed request,
 * and nothing holds state, so calls can run in any order.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.CandlesResponse
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentCategoryDto
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.MostTradedDto
import com.brinolix.client.core.model.MoverDirection
import com.brinolix.client.core.model.MoverDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.model.SparklineDto
import com.brinolix.client.core.model.Timeframe
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MarketApi {
    /**
     * Both parameters default to null, and Retrofit leaves a null query parameter out of the URL,
     * so quotes() with no arguments sends no query string. symbols is one query value, so any list
     * of symbols must already be joined into this string by the caller.
     */
    @GET("market/quotes") suspend fun quotes(
        @Query("symbols") symbols: String? = null,
        @Query("accountId") accountId: String? = null,
    ): List<QuoteDto>

    @GET("market/quotes/{symbol}") suspend fun quote(
        @Path("symbol") symbol: String,
        @Query("accountId") accountId: String? = null,
    ): QuoteDto

    /**
     * Only timeframe is mandatory and is always sent; from, to and limit are appended only when
     * non-null, so candles("X", tf, limit = 100) sends just timeframe and limit.
     */
    @GET("market/candles/{symbol}") suspend fun candles(
        @Path("symbol") symbol: String,
        @Query("timeframe") timeframe: Timeframe,
        @Query("from") from: Long? = null,
        @Query("to") to: Long? = null,
        @Query("limit") limit: Int? = null,
    ): CandlesResponse

    @GET("instruments/categories") suspend fun categories(): List<InstrumentCategoryDto>

    @GET("instruments") suspend fun instruments(
        @Query("category") category: InstrumentCategory? = null,
        @Query("q") query: String? = null,
        @Query("popular") popular: Boolean? = null,
        @Query("country") country: String? = null,
        @Query("currency") currency: String? = null,
    ): List<InstrumentListItemDto>

    @GET("instruments/{symbol}") suspend fun instrument(
        @Path("symbol") symbol: String,
        @Query("accountId") accountId: String? = null,
    ): InstrumentDetailDto

    @GET("market/sentiment") suspend fun sentiments(
        @Query("symbols") symbols: String,
    ): List<SentimentDto>

    @GET("market/sentiment/{symbol}") suspend fun sentiment(
        @Path("symbol") symbol: String,
    ): SentimentDto

    @GET("market/sparklines") suspend fun sparklines(
        @Query("symbols") symbols: String,
        @Query("period") period: MarketPeriod? = null,
    ): List<SparklineDto>

    /**
     * Enum-typed parameters such as direction and category are turned into strings by the
     * registered converters, falling back to toString(); a null value leaves that filter off
     * entirely.
     */
    @GET("market/movers") suspend fun movers(
        @Query("direction") direction: MoverDirection? = null,
        @Query("period") period: MarketPeriod? = null,
        @Query("category") category: InstrumentCategory? = null,
        @Query("limit") limit: Int? = null,
    ): List<MoverDto>

    @GET("market/most-traded") suspend fun mostTraded(
        @Query("period") period: MarketPeriod? = null,
        @Query("category") category: InstrumentCategory? = null,
        @Query("limit") limit: Int? = null,
    ): List<MostTradedDto>
}
