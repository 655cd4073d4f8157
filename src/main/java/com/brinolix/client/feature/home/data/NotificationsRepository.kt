/*
 * Reads and changes the in-app mailbox over REST and keeps its unread count. Messages created
 * live on the "notifications" socket channel are exposed as a flow and raise the count while a
 * screen holds the channel; signing out drops the count to zero. Every write re-reads or resets
 * the count only when the backend accepted it.
 */
package com.brinolix.client.feature.home.data

import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.core.model.Paginated
import com.brinolix.client.core.model.ws.WsChannelEvent
import com.brinolix.client.core.model.ws.WsEventPayload
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.core.network.api.NotificationsApi
import com.brinolix.client.core.network.apiCall
import com.brinolix.client.core.network.ws.RealtimeClient
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/** The client's mailbox: pages of messages, read and delete actions, and the unread count. */
@Singleton
class NotificationsRepository @Inject constructor(
    private val api: NotificationsApi,
    private val realtimeClient: RealtimeClient,
    private val json: Json,
    private val sessionRepository: SessionRepository,
    scope: CoroutineScope,
) {
    private val _unreadCount = MutableStateFlow(0)

    /** Unread messages, as last read from the backend or raised by a live message. */
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()

    /** Messages created live on the `notifications` channel while it is subscribed. */
    val created: Flow<NotificationDto> = realtimeClient.events.mapNotNull { event ->
        if (event !is WsChannelEvent.Known || event.channel != CHANNEL) return@mapNotNull null
        (event.payload as? WsEventPayload.NotificationCreated)?.notification
    }

    init {
        scope.launch { created.collect { _unreadCount.update { it + 1 } } }
        // The next user must not see the previous user's count.
        scope.launch { sessionRepository.isSignedIn.collect { signedIn -> if (!signedIn) _unreadCount.value = 0 } }
    }

    /** Adds interest in the live `notifications` channel. */
    fun subscribe() = realtimeClient.subscribe(listOf(CHANNEL))

    /** Releases the interest taken by [subscribe]. */
    fun unsubscribe() = realtimeClient.unsubscribe(listOf(CHANNEL))

    /** One page (1-based) of messages, newest first; only unread ones when [unreadOnly]. */
    suspend fun page(page: Int, unreadOnly: Boolean): ApiResult<Paginated<NotificationDto>> =
        apiCall(json) { api.notifications(unreadOnly = unreadOnly.takeIf { it }, page = page, pageSize = PAGE_SIZE) }

    /** Re-reads [unreadCount]; on failure the last known count is kept. */
    suspend fun refreshUnreadCount() {
        val result = apiCall(json) { api.unreadCount() }
        if (result is ApiResult.Success) _unreadCount.value = result.data.count
    }

    /** Marks message [id] read, then re-reads the count. */
    suspend fun markRead(id: String): ApiResult<Unit> =
        apiCall(json) { api.markRead(id) }.also { if (it is ApiResult.Success) refreshUnreadCount() }

    /** Marks every message read. */
    suspend fun markAllRead(): ApiResult<Unit> =
        apiCall(json) { api.markAllRead() }.also { if (it is ApiResult.Success) _unreadCount.value = 0 }

    /** Deletes message [id], then re-reads the count. */
    suspend fun delete(id: String): ApiResult<Unit> =
        apiCall(json) { api.delete(id) }.also { if (it is ApiResult.Success) refreshUnreadCount() }

    private companion object {
        const val CHANNEL = "notifications"
        const val PAGE_SIZE = 20
    }
}
