/*
 * SupportRepository turns support REST endpoints into ApiResult values through apiCall with the
 * shared Json, and turns the shared realtime client's socket events into typed SupportEvent
 * values. Callers join or leave the "support" channel with subscribe and unsubscribe, and when
 * resyncs fires they re-fetch tickets or chat over REST. Files are uploaded first through
 * FileUploader, and the resulting FileDto ids are attached to create or send. Unread counts live
 * in a state flow that refreshUnread replaces, and a successful markRead also triggers
 * refreshUnread.
 */
package com.brinolix.client.feature.profile.data

import android.net.Uri
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.CreateTicketMessageRequest
import com.brinolix.client.core.model.CreateTicketRequest
import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.FilePurpose
import com.brinolix.client.core.model.LiveChatDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.SupportTicketDetailDto
import com.brinolix.client.core.model.SupportTicketDto
import com.brinolix.client.core.model.SupportUnreadDto
import com.brinolix.client.core.model.TicketCategory
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.SupportApi
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.ws.RealtimeClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.serialization.json.Json

/**
 * Support tickets / live chat — REST plus realtime channel.
 */
@Singleton
class SupportRepository @Inject constructor(
    private val api: SupportApi,
    private val fileUploader: FileUploader,
    private val realtimeClient: RealtimeClient,
    private val json: Json,
) {
    /**
     * Realtime support events (typed). Typing and read-receipt events are only forwarded when
     * they come from staff; everything else on the socket is dropped.
     */
    val events: Flow<SupportEvent> = realtimeClient.events.mapNotNull { event ->
        when (val payload = (event as? WsChannelEvent.Known)?.payload) {
            is WsEventPayload.TicketUpdated -> SupportEvent.TicketChanged(payload.ticket)
            is WsEventPayload.TicketMessage -> SupportEvent.MessageAdded(payload.ticketId, payload.message)
            is WsEventPayload.SupportTyping ->
                if (payload.authorType == ActorType.STAFF) {
                    SupportEvent.StaffTyping(payload.ticketId, payload.authorName)
                } else {
                    // Typing from any actor other than STAFF, including the client itself, maps to
                    // null, which mapNotNull drops, so users never see their own typing indicator.
                    null
                }
            is WsEventPayload.SupportMessagesRead ->
                if (payload.readerType == ActorType.STAFF) {
                    // The read time and the exact message ids are kept, so a consumer can mark
                    // only those messages as seen.
                    SupportEvent.MessagesRead(payload.ticketId, payload.readAt, payload.messageIds)
                } else {
                    null
                }
            else -> null
        }
    }

    /**
     * Emits when the realtime client asks for a resync; consumers should re-fetch their current
     * ticket / chat state over REST when this fires.
     */
    val resyncs: Flow<Unit> = realtimeClient.resyncs

    /**
     * Subscribe and unsubscribe use the same single-channel list, so they should be called as a
     * pair.
     */
    fun subscribe() {
        realtimeClient.subscribe(listOf("support"))
    }

    fun unsubscribe() {
        realtimeClient.unsubscribe(listOf("support"))
    }

    /**
     * Every page asks for PAGE_SIZE (20) tickets, and the page number is passed through unchanged.
     */
    suspend fun tickets(page: Int): ApiResult<Paginated<SupportTicketDto>> =
        apiCall(json) { api.tickets(page = page, pageSize = PAGE_SIZE) }

    suspend fun ticket(id: String): ApiResult<SupportTicketDetailDto> =
        apiCall(json) { api.ticket(id) }

    suspend fun create(
        subject: String,
        category: TicketCategory,
        message: String,
        attachments: List<FileDto>,
    ): ApiResult<SupportTicketDetailDto> =
        apiCall(json) {
            // Subject and message are trimmed first, and an empty attachment list becomes null
            // rather than an empty list; for example, no files gives attachmentFileIds = null, while
            // two files give their two ids in order.
            api.createTicket(
                CreateTicketRequest(
                    subject = subject.trim(),
                    category = category,
                    message = message.trim(),
                    attachmentFileIds = attachments.map { it.id }.takeIf { it.isNotEmpty() },
                )
            )
        }

    suspend fun send(
        ticketId: String,
        body: String,
        attachments: List<FileDto>,
    ): ApiResult<SupportMessageDto> =
        apiCall(json) {
            // Uses the same trimming and null-for-empty attachment rule as create.
            api.sendMessage(
                ticketId,
                CreateTicketMessageRequest(
                    body = body.trim(),
                    attachmentFileIds = attachments.map { it.id }.takeIf { it.isNotEmpty() },
                )
            )
        }

    suspend fun close(ticketId: String): ApiResult<SupportTicketDto> =
        apiCall(json) { api.closeTicket(ticketId) }

    /**
     * The upload is not wrapped in apiCall, so its outcome comes back as FileUploader's own
     * UploadResult type.
     */
    suspend fun uploadAttachment(uri: Uri): UploadResult =
        fileUploader.upload(uri, FilePurpose.SUPPORT_ATTACHMENT)

    /**
     * Unread support counts, last fetched by [refreshUnread]. `null` until the first successful
     * fetch.
     */
    private val _unread = MutableStateFlow<SupportUnreadDto?>(null)
    /**
     * Collectors get the current value at once, which is null before the first successful refresh.
     */
    val unread: StateFlow<SupportUnreadDto?> = _unread.asStateFlow()

    /** Refreshes [unread] over REST; on failure the last known counts are kept. */
    suspend fun refreshUnread() {
        val result = apiCall(json) { api.unreadCount() }
        // Errors are swallowed here, and callers get no result to inspect.
        if (result is ApiResult.Success) _unread.value = result.data
    }

    /**
     * The caller's current live-chat session, or `null` if they have none.
     */
    suspend fun currentChat(): ApiResult<LiveChatDto?> =
        apiCall(json) { api.currentChat() }

    /** Marks a ticket's messages as read, then refreshes [unread] on success. */
    suspend fun markRead(ticketId: String): ApiResult<Unit> {
        val result = apiCall(json) { api.markRead(ticketId) }
        // Unread counts are refreshed only after the server accepts the read.
        if (result is ApiResult.Success) refreshUnread()
        // The markRead result is returned even if the follow-up refresh fails.
        return result
    }

    /** Sends a "client is typing" signal for a ticket. */
    suspend fun typing(ticketId: String): ApiResult<Unit> =
        apiCall(json) { api.typing(ticketId) }

    companion object {
        const val PAGE_SIZE = 20
        /**
         * Neither create nor send checks attachment lists against this limit.
         */
        const val MAX_ATTACHMENTS = 5
    }
}
