package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.ArticleKind
import com.brinolix.client.core.model.BannerDto
import com.brinolix.client.core.model.BannerPlacement
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.NewsArticleDto
import com.brinolix.client.core.model.NewsListItemDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.SetEventReminderRequest
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.core.model.SignalHorizon
import com.brinolix.client.core.model.StoryGroupDto
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

// ---------------------------------------------------------------------------
// Content — mounted at `/content/*`.
// ---------------------------------------------------------------------------
interface ContentApi {

    /**
     * Lists news, optionally narrowed by [kind], [category], [symbol] or a search
     * [query].
     */
    @GET("content/news")
    suspend fun news(
        @Query("kind") kind: ArticleKind? = null,
        @Query("category") category: String? = null,
        @Query("symbol") symbol: String? = null,
        @Query("q") query: String? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<NewsListItemDto>

    /** One article by slug. */
    @GET("content/news/{slug}")
    suspend fun article(@Path("slug") slug: String): NewsArticleDto

    /** Lists signals, optionally narrowed by [category], [symbol] or [horizon]. */
    @GET("content/signals")
    suspend fun signals(
        @Query("category") category: InstrumentCategory? = null,
        @Query("symbol") symbol: String? = null,
        @Query("horizon") horizon: SignalHorizon? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<SignalDto>

    /** One signal by id. */
    @GET("content/signals/{id}")
    suspend fun signal(@Path("id") id: String): SignalDto

    /** Banners for the given placement. */
    @GET("content/banners")
    suspend fun banners(@Query("placement") placement: BannerPlacement): List<BannerDto>

    /** Story groups. */
    @GET("content/stories")
    suspend fun stories(): List<StoryGroupDto>

    /** Marks a story as seen. */
    @POST("content/stories/{id}/seen")
    suspend fun markStorySeen(@Path("id") id: String)

    /**
     * The economic calendar between [from] and [to], optionally filtered by
     * [impact], [countries] and [currencies].
     */
    @GET("content/economic-events")
    suspend fun economicEvents(
        @Query("from") from: String,
        @Query("to") to: String,
        @Query("impact") impact: String? = null,
        @Query("countries") countries: String? = null,
        @Query("currencies") currencies: String? = null,
    ): List<EconomicEventDto>

    /** One calendar event's detail. */
    @GET("content/economic-events/{id}")
    suspend fun economicEvent(@Path("id") id: String): EconomicEventDto

    /** Sets a reminder for event [id]. */
    @PUT("content/economic-events/{id}/reminder")
    suspend fun setReminder(
        @Path("id") id: String,
        @Body body: SetEventReminderRequest,
    ): EconomicEventDto

    /** Removes the reminder for event [id]. */
    @DELETE("content/economic-events/{id}/reminder")
    suspend fun deleteReminder(@Path("id") id: String)
}
