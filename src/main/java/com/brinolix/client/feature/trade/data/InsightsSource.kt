/*
 * Defines the data contract the trade screen reads insights through. Quotes are exposed in two
 * ways: as a StateFlow that always holds a current map, and as a flow per symbol set. Every other
 * member suspends and reports its outcome as an ApiResult, except sparklines, which returns a bare
 * map. The events call defaults impact to null, so callers may omit that filter.
 */
package com.brinolix.client.feature.trade.data

import com.brinolix.client.core.model.CandlesResponse
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.QuoteDto
import com.brinolix.client.core.model.SentimentDto
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.core.model.Timeframe
import com.brinolix.client.core.network.ApiResult

import java.time.Instant

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The insight data the trade screen depends on: live quotes plus candles, sentiment, signals,
 * news, economic events, reminders, the instrument catalogue and sparklines.
 * [InsightsRepository] is the production implementation.
 */
interface InsightsSource {
    /** Live map of the latest quote per symbol. */
    val quotes: StateFlow<Map<String, QuoteDto>>

    /**
     * Because it takes a Set, duplicate symbols collapse before reaching the implementation, and
     * the production version passes the set straight to the quote repository's watch.
     */
    fun watchQuotes(symbols: Set<String>): Flow<Map<String, QuoteDto>>

    /** Recent chart candles for [symbol]. */
    suspend fun candles(symbol: String, timeframe: Timeframe, limit: Int): ApiResult<CandlesResponse>

    /** Retail sentiment for [symbol]. */
    suspend fun sentiment(symbol: String): ApiResult<SentimentDto?>

    /** Active trade signals, optionally narrowed to [symbol]. */
    suspend fun signals(symbol: String?, pageSize: Int): ApiResult<List<SignalDto>>

    /** News items, optionally narrowed to [symbol]. */
    suspend fun news(symbol: String?, pageSize: Int): ApiResult<List<NewsListItemDto>>

    /** Economic events between [from] and [to] for one or more currency codes. */
    suspend fun events(currencies: List<String>, from: Instant, to: Instant, impact: String? = null): ApiResult<List<EconomicEventDto>>

    /** Set an economic-event reminder [minutesBefore] minutes before the event. */
    suspend fun setReminder(eventId: String, minutesBefore: Int): ApiResult<EconomicEventDto>

    /** Remove an economic-event reminder. */
    suspend fun deleteReminder(eventId: String): ApiResult<Unit>

    /** The full instrument catalogue. */
    suspend fun catalogue(): ApiResult<List<InstrumentListItemDto>>

    /** Sparkline price series per symbol. */
    suspend fun sparklines(symbols: Collection<String>): Map<String, List<Double>>
}
