/*
 * Declares the notification inbox calls as a Retrofit interface: a paginated, filterable listing,
 * an unread counter, and per-item or bulk read and delete actions. The write calls return nothing,
 * so the list or count must be fetched again to see their effect.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.CountDto
import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.core.model.NotificationType
import com.brinolix.client.core.model.Paginated
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Client in-app notification inbox. */
interface NotificationsApi {
    /**
     * All four parameters are optional and omitted when null, so notifications() sends no query
     * parameters.
     */
    @GET("notifications") suspend fun notifications(
        @Query("unreadOnly") unreadOnly: Boolean? = null,
        @Query("type") type: NotificationType? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<NotificationDto>

    @GET("notifications/unread-count") suspend fun unreadCount(): CountDto

    @POST("notifications/{id}/read") suspend fun markRead(@Path("id") id: String)

    @POST("notifications/read-all") suspend fun markAllRead()

    @DELETE("notifications/{id}") suspend fun delete(@Path("id") id: String)
}
