/*
 * Implements the insight contract without holding any state of its own, so its methods can be
 * called in any order. Quote, candle, sentiment and sparkline requests go straight to the injected
 * repositories. Content requests run through apiCall with the shared Json, so every outcome comes
 * back as an ApiResult. For paged endpoints, only the item list is kept and failures pass through
 * unchanged. The catalogue is read from the instrument cache first and goes to the network only
 * when the cache's first emission is empty.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.CandlesResponse
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.model.SetEventReminderRequest
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.ContentApi

import java.time.Instant

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json

/**
 * [InsightsSource] backed by the shared repositories and the content endpoints.
 *
 *  - **Quotes** come from the shared [QuoteRepository].
 *  - **Candles / sparklines** delegate to [MarketDataRepository]; **sentiment** to [SentimentRepository].
 *  - **Signals / news / events / reminders** call [ContentApi] through `apiCall`; signal and news
 *    pages are unwrapped to their `items`.
 *  - **Catalogue** comes from [InstrumentRepository].
 */
@Singleton
class InsightsRepository @Inject constructor(
    private val contentApi: ContentApi,
    private val sentimentRepository: SentimentRepository,
    private val marketData: MarketDataRepository,
    private val instruments: InstrumentRepository,
    private val quoteRepository: QuoteRepository,
    private val json: Json,
) : InsightsSource {

    /**
     * This is a getter, so each read returns whatever flow the quote repository exposes at that
     * moment rather than one captured at construction.
     */
    override val quotes: StateFlow<Map<String, QuoteDto>> get() = quoteRepository.quotes

    override fun watchQuotes(symbols: Set<String>): Flow<Map<String, QuoteDto>> = quoteRepository.watch(symbols)

    override suspend fun candles(symbol: String, timeframe: Timeframe, limit: Int): ApiResult<CandlesResponse> =
        marketData.candles(symbol, timeframe, limit)

    override suspend fun sentiment(symbol: String): ApiResult<SentimentDto> =
        sentimentRepository.sentiment(symbol)

    /**
     * Only Success is rebuilt around the page's items, which drops any other fields of the page,
     * while a Failure is returned as it is.
     */
    override suspend fun signals(symbol: String?, pageSize: Int): ApiResult<List<SignalDto>> =
        when (val result = apiCall(json) { contentApi.signals(symbol = symbol, pageSize = pageSize) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.items)
            is ApiResult.Failure -> result
        }

    /**
     * The kind is fixed to ArticleKind.NEWS, so no other article kind is requested here, even when
     * symbol is null.
     */
    override suspend fun news(symbol: String?, pageSize: Int): ApiResult<List<NewsListItemDto>> =
        when (val result = apiCall(json) { contentApi.news(kind = ArticleKind.NEWS, symbol = symbol, pageSize = pageSize) }) {
            is ApiResult.Success -> ApiResult.Success(result.data.items)
            is ApiResult.Failure -> result
        }

    /**
     * The currency codes are sent to the endpoint as its currencies parameter.
     */
    override suspend fun events(
        currencies: List<String>,
        from: Instant,
        to: Instant,
        impact: String?,
    ): ApiResult<List<EconomicEventDto>> = apiCall(json) {
        // Instant.toString gives ISO-8601 text in UTC, and the list is comma-joined, so
        // listOf("USD", "EUR") is sent as "USD,EUR".
        contentApi.economicEvents(
            from = from.toString(),
            to = to.toString(),
            impact = impact,
            currencies = currencies.joinToString(","),
        )
    }

    override suspend fun setReminder(eventId: String, minutesBefore: Int): ApiResult<EconomicEventDto> =
        apiCall(json) { contentApi.setReminder(eventId, SetEventReminderRequest(minutesBefore)) }

    /**
     * The empty let discards the endpoint's response so the block yields Unit, leaving only
     * apiCall's success-or-failure mapping to matter.
     */
    override suspend fun deleteReminder(eventId: String): ApiResult<Unit> =
        apiCall(json) { contentApi.deleteReminder(eventId).let { } }

    override suspend fun catalogue(): ApiResult<List<InstrumentListItemDto>> {
        // Prefer the cached view; fall back to one registry fetch.
        val cached = instruments.observe().first()
        // A non-empty cache is returned even if stale, because no refresh is attempted on this
        // path.
        if (cached.isNotEmpty()) return ApiResult.Success(cached)
        // After a successful refresh the cache is read again, so the result is whatever it emits
        // then, which can still be empty, while a refresh Failure is returned unchanged.
        return instruments.refresh().let { refreshed ->
            if (refreshed is ApiResult.Failure) refreshed else ApiResult.Success(instruments.observe().first())
        }
    }

    /**
     * Unlike the other suspending calls, this returns a plain map rather than an ApiResult.
     */
    override suspend fun sparklines(symbols: Collection<String>): Map<String, List<Double>> =
        marketData.sparklines(symbols)
}
