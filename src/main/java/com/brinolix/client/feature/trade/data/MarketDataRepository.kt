/*
 * Fetches market reference data through MarketApi, and every call goes through apiCall so results
 * arrive as ApiResult. Instrument detail and sparkline series are kept in shared maps stamped with
 * their fetch time and reused until their TTL passes; candle history is never cached. Only
 * successful responses are stored, so a failure leaves older entries in place. forgetAccount
 * removes detail entries by their account suffix.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.CandlesResponse
import com.brinolix.client.core.model.InstrumentDetailDto
import com.brinolix.client.core.model.MarketPeriod
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.MarketApi
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Market reference data with small TTL caches for instrument detail and sparkline points.
 */
@Singleton
class MarketDataRepository @Inject constructor(
    private val marketApi: MarketApi,
    private val json: Json,
) {
    /**
     * Keyed by "symbol|accountId", with an empty account part when accountId is null.
     */
    private val details = ConcurrentHashMap<String, Cached<InstrumentDetailDto>>()
    private val sparklines = ConcurrentHashMap<String, Cached<List<Double>>>()

    suspend fun instrument(
        symbol: String,
        accountId: String?,
        forceRefresh: Boolean = false,
    ): ApiResult<InstrumentDetailDto> {
        // Cached per symbol and account, so each account resolves its own detail.
        val key = "$symbol|${accountId.orEmpty()}"
        // One timestamp serves both the freshness check and the stamp on a new entry, so an
        // entry's age counts from before the network call.
        val now = System.currentTimeMillis()
        // A hit needs forceRefresh false and an age under DETAIL_TTL_MS: an entry stamped 299,999
        // ms ago is served, and one stamped 300,000 ms ago is refetched.
        details[key]?.takeIf { !forceRefresh && now - it.atMs < DETAIL_TTL_MS }?.let {
            return ApiResult.Success(it.value)
        }
        val result = apiCall(json) { marketApi.instrument(symbol, accountId) }
        if (result is ApiResult.Success) details[key] = Cached(result.data, now)
        return result
    }

    /**
     * Drop cached detail for one account.
     */
    fun forgetAccount(accountId: String) {
        // Matches on the suffix, so forgetAccount("7") removes "AAPL|7" but not "AAPL|17".
        details.keys.removeIf { it.endsWith("|$accountId") }
    }

    suspend fun candles(
        symbol: String,
        timeframe: Timeframe,
        limit: Int = 300,
    ): ApiResult<CandlesResponse> =
        apiCall(json) { marketApi.candles(symbol, timeframe, limit = limit) }

    /** One page of history ending before [beforeMs]. */
    suspend fun candlesBefore(
        symbol: String,
        timeframe: Timeframe,
        beforeMs: Long,
        limit: Int = 300,
    ): ApiResult<CandlesResponse> =
        apiCall(json) { marketApi.candles(symbol, timeframe, to = beforeMs, limit = limit) }

    /** One page of history starting at [fromMs]. */
    suspend fun candlesFrom(
        symbol: String,
        timeframe: Timeframe,
        fromMs: Long,
        limit: Int,
    ): ApiResult<CandlesResponse> =
        apiCall(json) { marketApi.candles(symbol, timeframe, from = fromMs, limit = limit) }

    /**
     * Sparkline points for the given symbols. A symbol is refetched only once its cached
     * series is older than [SPARKLINE_TTL_MS]; results cover the symbols that have cached points.
     */
    suspend fun sparklines(symbols: Collection<String>): Map<String, List<Double>> {
        val now = System.currentTimeMillis()
        // A symbol with no entry counts as stale; duplicates pass here and are dropped by distinct
        // before any request.
        val stale = symbols.filter { symbol ->
            sparklines[symbol]?.let { now - it.atMs >= SPARKLINE_TTL_MS } ?: true
        }
        // For example, 250 distinct stale symbols become requests of 100, 100 and 50, run one
        // after another.
        stale.distinct().chunked(SPARKLINE_CHUNK).forEach { chunk ->
            val result = apiCall(json) { marketApi.sparklines(chunk.joinToString(","), MarketPeriod.DAY) }
            if (result is ApiResult.Success) {
                // Entries are keyed by the symbol in the response, so a requested symbol missing
                // from it stays uncached.
                result.data.forEach { dto -> sparklines[dto.symbol] = Cached(dto.points, now) }
            }
            // A failed chunk keeps whatever older points are cached.
        }
        // Symbols with no cached entry are left out, and duplicate symbols collapse to one key.
        return symbols.mapNotNull { symbol -> sparklines[symbol]?.let { symbol to it.value } }.toMap()
    }

    /**
     * Pairs a value with the wall-clock millisecond time it was fetched.
     */
    private data class Cached<T>(val value: T, val atMs: Long)

    private companion object {
        /** Instrument detail is reused for five minutes. */
        const val DETAIL_TTL_MS = 300_000L
        /** Sparkline points are reused for five minutes. */
        const val SPARKLINE_TTL_MS = 300_000L
        /** Symbols per sparkline request. */
        const val SPARKLINE_CHUNK = 100
    }
}
