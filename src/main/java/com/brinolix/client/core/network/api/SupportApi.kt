/*
 * Declares the Retrofit calls behind the support inbox and live chat, where each suspend method
 * maps to exactly one HTTP request under support/. Ticket-level calls share the ticket id path
 * segment, so an id obtained from tickets, createTicket or startChat feeds sendMessage, typing,
 * markRead and closeTicket. No state is held here, and ordering between calls is left to callers.
 */
package com.brinolix.client.core.network.api

import com.brinolix.client.core.model.CreateTicketMessageRequest
import com.brinolix.client.core.model.CreateTicketRequest
import com.brinolix.client.core.model.LiveChatDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.StartChatRequest
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.core.model.SupportTicketDto
import com.brinolix.client.core.model.SupportUnreadDto
import com.brinolix.client.core.model.TicketStatus

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The support inbox + live chat.
 */
interface SupportApi {
    /**
     * Any argument left null is dropped from the query string, so a call with no arguments sends
     * no status filter and no paging values.
     */
    @GET("support/tickets")
    suspend fun tickets(
        @Query("status") status: TicketStatus? = null,
        @Query("page") page: Int? = null,
        @Query("pageSize") pageSize: Int? = null,
    ): Paginated<SupportTicketDto>

    @GET("support/tickets/{id}")
    suspend fun ticket(@Path("id") id: String): SupportTicketDetailDto

    @POST("support/tickets")
    suspend fun createTicket(@Body body: CreateTicketRequest): SupportTicketDetailDto

    @POST("support/tickets/{id}/messages")
    suspend fun sendMessage(
        @Path("id") id: String,
        @Body body: CreateTicketMessageRequest,
    ): SupportMessageDto

    /**
     * Returns Unit, so the response body is ignored and a failed request only shows up as a thrown
     * exception; markRead below behaves the same way.
     */
    @POST("support/tickets/{id}/typing")
    suspend fun typing(@Path("id") id: String)

    @POST("support/tickets/{id}/read")
    suspend fun markRead(@Path("id") id: String)

    @POST("support/tickets/{id}/close")
    suspend fun closeTicket(@Path("id") id: String): SupportTicketDto

    @GET("support/unread-count")
    suspend fun unreadCount(): SupportUnreadDto

    @GET("support/chat")
    suspend fun currentChat(): LiveChatDto

    @POST("support/chat")
    suspend fun startChat(@Body body: StartChatRequest): SupportTicketDetailDto
}
