/*
 * Lets the Discover feature page through signals and news, open one signal or article, load
 * economic events for a time window, and set or delete an event reminder. Each method passes its
 * arguments to the matching ContentApi call and gives apiCall the shared Json instance, so every
 * result arrives as an ApiResult. The repository keeps no state between calls, so methods can be
 * called in any order and callers track paging themselves.
 */
package com.brinolix.client.feature.discover.data

import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.NewsArticleDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.SetEventReminderRequest
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.api.ContentApi

import java.time.Duration
import java.time.Instant

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.serialization.json.Json

/**
 * Content for the Discover tab — signals, news, economic events — fetched through [ContentApi].
 * Every call is wrapped in [apiCall], so failures come back as [ApiResult.Failure].
 */
@Singleton
class DiscoverContentRepository @Inject constructor(
    private val contentApi: ContentApi,
    private val json: Json,
) {
    // ── Signals ──────────────────────────────────────────────────────────────────

    suspend fun signals(
        category: InstrumentCategory?,
        page: Int,
        pageSize: Int,
    ): ApiResult<Paginated<SignalDto>> = apiCall(json) { contentApi.signals(category, page = page, pageSize = pageSize) }

    /** Loads a single signal by its id. */
    suspend fun signal(signalId: String): ApiResult<SignalDto> = apiCall(json) { contentApi.signal(signalId) }

    // ── News ─────────────────────────────────────────────────────────────────────

    suspend fun articles(
        kind: ArticleKind?,
        category: String?,
        query: String?,
        page: Int,
        pageSize: Int,
    ): ApiResult<Paginated<NewsListItemDto>> = apiCall(json) { contentApi.news(kind, category, query = query, page = page, pageSize = pageSize) }

    suspend fun article(slug: String): ApiResult<NewsArticleDto> = apiCall(json) { contentApi.article(slug) }

    // ── Economic calendar ────────────────────────────────────────────────────────

    /**
     * A range from [from] to [to] wider than [MAX_RANGE] is clamped to [MAX_RANGE] after [from]
     * instead of being sent as is.
     */
    suspend fun events(from: Instant, to: Instant): ApiResult<List<EconomicEventDto>> {
        // Example: with to 45 days after from, the duration is over 31 days, so capped becomes
        // from plus 31 days. A range of exactly 31 days is not greater, so it passes unchanged. A
        // to before from gives a negative duration and is sent as given. Both ends go to the
        // server as ISO-8601 strings from Instant.toString.
        val capped = if (Duration.between(from, to) > MAX_RANGE) from.plus(MAX_RANGE) else to
        return apiCall(json) { contentApi.economicEvents(from.toString(), capped.toString()) }
    }

    /**
     * minutesBefore goes into SetEventReminderRequest without any range check, and the result is
     * the event as the server returns it.
     */
    suspend fun setReminder(
        eventId: String,
        minutesBefore: Int,
    ): ApiResult<EconomicEventDto> =
        apiCall(json) { contentApi.setReminder(eventId, SetEventReminderRequest(minutesBefore)) }

    suspend fun deleteReminder(eventId: String): ApiResult<Unit> = apiCall(json) { contentApi.deleteReminder(eventId) }

    companion object {
        /**
         * The cap is inclusive: events only trims a range that is strictly longer than this.
         */
        val MAX_RANGE: Duration = Duration.ofDays(31)
    }
}
