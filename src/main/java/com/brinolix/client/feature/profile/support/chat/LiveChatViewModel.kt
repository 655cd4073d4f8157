/*
 * Runs the live support chat screen's state: it merges the server conversation, real-time support
 * events and the local send queue into one LiveChatUiState flow. The init block subscribes to
 * events, resyncs and the outbox's queue, progress and delivery flows, binds the outbox to the
 * current user, and only then loads the backlog. Every handler edits the state through update on
 * the same MutableStateFlow, so backlog loads, events and deliveries can arrive in any order and
 * are reconciled by message id. Read receipts depend on both a loaded chat and the visible flag.
 * The subscription opened in init is closed in onCleared.
 */
package com.brinolix.client.feature.profile.support.chat

import android.net.Uri
import androidx.compose.ui.graphics.ImageBitmap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.ChatTopic
import com.brinolix.client.core.model.ErrorCode
import com.brinolix.client.core.model.FeatureFlag
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.auth.data.errorCode
import com.brinolix.client.feature.profile.R
import com.brinolix.client.feature.profile.data.AttachmentCheck
import com.brinolix.client.feature.profile.data.ChatImageLoader
import com.brinolix.client.feature.profile.data.DeliveredMessage
import com.brinolix.client.feature.profile.data.LiveChatOutbox
import com.brinolix.client.feature.profile.data.OutgoingAttachment
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SupportEvent
import com.brinolix.client.feature.profile.data.SupportRepository
import com.brinolix.client.feature.profile.ui.UiText
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives the live-support conversation: backlog load, real-time events, staff typing,
 * read receipts, and the attachment-capable send path.
 *
 * Sending goes through [LiveChatOutbox]; the screen shows the queued bubbles from
 * [LiveChatUiState.queue], with their upload progress, next to the server conversation.
 */
@HiltViewModel
class LiveChatViewModel @Inject constructor(
    private val supportRepository: SupportRepository,
    private val profileRepository: ProfileRepository,
    private val outbox: LiveChatOutbox,
    private val imageLoader: ChatImageLoader,
) : ViewModel() {

    /**
     * Single source of truth; every change goes through update so concurrent coroutines don't
     * overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(LiveChatUiState())
    val uiState: StateFlow<LiveChatUiState> = _uiState.asStateFlow()

    /**
     * Shared by onDraftChange and send; shouldSend gates outgoing typing calls and reset is called
     * after each send.
     */
    private val typingSignal = TypingSignal(TYPING_THROTTLE_MS)
    /**
     * Holds the pending timeout that clears the staff typing name, so a newer typing event or a
     * staff message can cancel it.
     */
    private var typingJob: Job? = null
    /**
     * Starts false, so no read receipt goes out until the screen reports itself visible through
     * onVisible.
     */
    private var visible = false

    init {
        // Subscribe before loading so the backlog fetch can't race away a real-time event.
        supportRepository.subscribe()
        // Events are handled one at a time in arrival order on viewModelScope; each is matched
        // against the chat id held at that moment.
        viewModelScope.launch { supportRepository.events.collect(::onEvent) }
        // A resync means real-time events may have been missed — reload the backlog.
        viewModelScope.launch { supportRepository.resyncs.collect { load() } }
        // Mirror the outbox into state: the screen's queued bubbles.
        viewModelScope.launch { outbox.messages.collect { q -> _uiState.update { it.copy(queue = q) } } }
        viewModelScope.launch { outbox.progress.collect { p -> _uiState.update { it.copy(progress = p) } } }
        // Deliveries either adopt a newly opened ticket or fold a sent message into the current
        // one.
        viewModelScope.launch { outbox.delivered.collect(::onDelivered) }
        // The outbox needs the current user's id: taken from the cache, else from a forced
        // refresh, else from the first non-null emission.
        viewModelScope.launch {
            // Tries the cached profile first; a failed refresh falls through to waiting for the
            // first non-null cached value, which may suspend until one appears.
            val me = profileRepository.me.value
                ?: (profileRepository.refreshMe() as? ApiResult.Success)?.data
                ?: profileRepository.me.filterNotNull().first()
            // Binding happens in its own coroutine, so the outbox can receive enqueue calls before
            // the user id is known.
            outbox.bind(me.id)
        }
        // The composer gates on the live-chat feature flag and shows the support hours;
        // if the config can't be read, the state is left as it is.
        viewModelScope.launch {
            val config = profileRepository.appConfig()
            if (config is ApiResult.Success) {
                _uiState.update {
                    it.copy(
                        unavailable = config.data.features[FeatureFlag.LIVE_CHAT] != true,
                        supportHours = config.data.supportHours,
                    )
                }
            }
        }
        // Runs last so the event collectors are already active when the backlog request goes out.
        load()
    }

    /** Fetches (or re-fetches) the open conversation with its full backlog. */
    fun load() {
        viewModelScope.launch {
            // Clears any earlier error before the request.
            _uiState.update {
                it.copy(
                    loading = it.chat == null && it.messages.isEmpty(),
                    loadError = null,
                )
            }
            when (val result = supportRepository.currentChat()) {
                is ApiResult.Success -> {
                    val chat = result.data?.chat
                    _uiState.update {
                        // A success with no open chat clears both the chat and its messages, which
                        // puts the composer into new-chat mode.
                        val backlog = chat?.messages ?: emptyList()
                        val backlogIds = backlog.map { m -> m.id }.toSet()
                        // Messages that arrived for the same chat while the request was in flight are kept.
                        val newer = if (chat != null && it.chat?.id == chat.id) {
                            it.messages.filterNot { m -> m.id in backlogIds }
                        } else {
                            emptyList()
                        }
                        it.copy(loading = false, chat = chat, messages = backlog + newer)
                    }
                    // Unread staff replies are marked read right away while the chat is on screen.
                    markReadIfVisible()
                }
                is ApiResult.Failure ->
                    _uiState.update { it.copy(loading = false, loadError = result.toUiText()) }
            }
        }
    }

    /** Read receipts are only sent while the conversation is on screen. */
    fun onVisible(isVisible: Boolean) {
        visible = isVisible
        // Turning visible on sends any pending receipt at once; turning it off just stops later
        // receipts.
        markReadIfVisible()
    }

    fun onTopic(topic: ChatTopic) {
        // Any earlier notice, such as the pick-topic prompt, is cleared once a topic is chosen.
        _uiState.update { it.copy(topic = topic, notice = null) }
    }

    fun onDraftChange(value: String) {
        // The stored draft is capped at 5000 characters; a longer paste is cut at that length.
        _uiState.update { it.copy(draft = value.take(5000), notice = null) }
        val chatId = _uiState.value.chat?.id
        // Typing is only signalled for an existing open chat with non-blank text, and only when
        // the throttle allows it at the current time.
        if (chatId != null && value.isNotBlank() && !_uiState.value.closed &&
            typingSignal.shouldSend(System.currentTimeMillis())
        ) {
            viewModelScope.launch { supportRepository.typing(chatId) }
        }
    }

    /**
     * A picked image: checked by the outbox, then staged as a pending attachment.
     * Unreadable/unsupported/oversized picks surface as notices and add nothing.
     */
    fun attach(uri: Uri?) {
        // Null comes from a cancelled picker; canAttach comes from the state and blocks staging
        // when it is false.
        if (uri == null || !_uiState.value.canAttach) return
        when (val check = outbox.describe(uri)) {
            is AttachmentCheck.Ok ->
                _uiState.update {
                    // The same pick can only be staged once.
                    if (it.picked.any { staged -> staged.localUri == check.attachment.localUri }) {
                        // Returning the same state object leaves the StateFlow value unchanged, so
                        // a repeated pick causes no new emission.
                        it
                    } else {
                        it.copy(picked = it.picked + check.attachment, notice = null)
                    }
                }
            AttachmentCheck.TooLarge ->
                _uiState.update { it.copy(notice = UiText.Res(R.string.profile_upload_too_large)) }
            AttachmentCheck.Unsupported ->
                _uiState.update { it.copy(notice = UiText.Res(R.string.profile_upload_unsupported)) }
            AttachmentCheck.Unreadable ->
                _uiState.update { it.copy(notice = UiText.Res(R.string.profile_upload_unreadable)) }
        }
    }

    /** Drops a staged image before the message is sent. */
    fun removePicked(attachment: OutgoingAttachment) {
        _uiState.update {
            // Matches by localUri rather than object identity, so any copy of the staged
            // attachment removes it.
            it.copy(picked = it.picked.filterNot { pick -> pick.localUri == attachment.localUri })
        }
    }

    /**
     * Queues the draft + staged images for delivery, then clears the composer. Nothing here
     * touches the network directly — the outbox is the only sender. Without an open chat the
     * message starts a new one under the chosen topic (or [ChatTopic.OTHER]).
     */
    fun send() {
        // Reads one snapshot so the check and the enqueue below both use the same draft and
        // attachments.
        val state = _uiState.value
        if (!state.canSend) {
            // A new chat with content but no topic yet asks for the topic.
            if (state.startsNewChat && state.topic == null &&
                (state.draft.isNotBlank() || state.picked.isNotEmpty())
            ) {
                // Example: no chat, no topic, draft "hi" gives this notice and sends nothing; an
                // empty draft with no images returns without a notice.
                _uiState.update { it.copy(notice = UiText.Res(R.string.profile_chat_pick_topic)) }
            }
            return
        }
        // A closed chat counts as none. For example, chat 42 with status CLOSED gives null, so the
        // message opens a new chat under state.topic, or OTHER when no topic is set.
        val ticketId = state.chat?.id.takeUnless { state.closed }
        outbox.enqueue(
            ticketId = ticketId,
            topic = if (ticketId == null) state.topic ?: ChatTopic.OTHER else null,
            body = state.draft,
            attachments = state.picked,
        )
        typingSignal.reset()
        // The composer is cleared only after enqueue; the queued bubble then comes back through
        // outbox.messages.
        _uiState.update { it.copy(draft = "", picked = emptyList(), notice = null) }
    }

    /**
     * Decoded bitmap for a bubble attachment: the local copy first, the remote fetch
     * second; null when neither exists.
     */
    suspend fun image(file: ChatFile, maxSize: Int): ImageBitmap? {
        // A local decode that returns null falls through to the remote fetch instead of returning
        // null.
        file.localUri?.let { uri -> imageLoader.local(uri, maxSize)?.let { return it } }
        // Without a server file id there is nothing remote to load, so the result is null.
        val fileId = file.fileId ?: return null
        return imageLoader.remote(fileId, maxSize)
    }

    /** Re-queues a failed message for another attempt. */
    fun retry(clientMessageId: String) {
        outbox.retry(clientMessageId)
    }

    /** Abandons a failed message. */
    fun discard(clientMessageId: String) {
        outbox.discard(clientMessageId)
    }

    private fun onEvent(event: SupportEvent) {
        // Events for any other ticket, or events arriving before a chat is loaded, are ignored.
        val chatId = _uiState.value.chat?.id
        when (event) {
            is SupportEvent.MessageAdded -> if (event.ticketId == chatId) {
                append(event.message)
                if (event.message.authorType == ActorType.STAFF) {
                    // A staff reply ends the typing indicator at once instead of waiting for the
                    // timeout.
                    typingJob?.cancel()
                    _uiState.update { it.copy(staffTyping = null) }
                    markReadIfVisible()
                }
            }
            is SupportEvent.TicketChanged ->
                if (event.ticket.id == chatId) {
                    // Only status and updatedAt are taken from the event; messages and unread
                    // count stay as loaded.
                    _uiState.update {
                        it.copy(chat = it.chat?.copy(
                            status = event.ticket.status,
                            updatedAt = event.ticket.updatedAt,
                        ))
                    }
                    // Messages still queued for a closed chat are re-aimed by the outbox.
                    if (event.ticket.status == TicketStatus.CLOSED) {
                        // Runs after the status update, so the state already shows the chat as
                        // closed when the outbox acts.
                        outbox.retargetClosedChat(event.ticket.id)
                    }
                }
            is SupportEvent.StaffTyping ->
                if (event.ticketId == chatId) showTyping(event.name)
            is SupportEvent.MessagesRead ->
                if (event.ticketId == chatId) {
                    // Example: ids [7, 9] with message 9 already read leaves 9's first readAt
                    // unchanged and stamps only 7.
                    val ids = event.messageIds.toSet()
                    _uiState.update { state ->
                        state.copy(messages = state.messages.map {
                            if (it.id in ids && it.readAt == null) it.copy(readAt = event.readAt) else it
                        })
                    }
                }
        }
    }

    /**
     * A queued message reached the server.
     * [DeliveredMessage.Started] adopts the freshly opened ticket as the live conversation
     * — anything that arrived meanwhile is folded in by id.
     * [DeliveredMessage.Added] folds the sent message into the loaded conversation.
     */
    private fun onDelivered(delivered: DeliveredMessage) {
        when (delivered) {
            is DeliveredMessage.Started -> _uiState.update { state ->
                val known = state.messages.map { it.id }.toSet()
                val arrived = if (state.chat?.id == delivered.chat.id) {
                    state.messages + delivered.chat.messages.filterNot { it.id in known }
                } else {
                    // A different or missing current chat is replaced outright by the delivered
                    // chat's messages.
                    delivered.chat.messages
                }
                // The topic only applies to starting a chat, so it is cleared once one exists.
                state.copy(chat = delivered.chat, messages = arrived, topic = null)
            }
            is DeliveredMessage.Added ->
                if (delivered.ticketId == _uiState.value.chat?.id) append(delivered.message)
        }
    }

    /** Appends a real-time message, skipping staff-only notes and known ids (backlog racer). */
    private fun append(message: SupportMessageDto) {
        if (message.isInternal) return // staff-side notes are never shown on the client
        // The id check inside update means a message that arrives from both the backlog and a live
        // event shows up only once.
        _uiState.update { state ->
            if (state.messages.any { it.id == message.id }) state
            else state.copy(messages = state.messages + message)
        }
    }

    private fun showTyping(name: String) {
        // Each new typing event restarts the countdown, so the name stays while events keep coming
        // within 6 seconds of each other.
        typingJob?.cancel()
        _uiState.update { it.copy(staffTyping = name) }
        typingJob = viewModelScope.launch {
            delay(TYPING_TIMEOUT_MS)
            _uiState.update { it.copy(staffTyping = null) }
        }
    }

    private fun markReadIfVisible() {
        // Snapshot taken before launching, so the request targets the chat loaded at call time.
        val state = _uiState.value
        val chat = state.chat ?: return
        if (!visible) return
        // Either signal is enough: a staff message with no readAt locally, or a nonzero
        // unreadCount reported by the server.
        val hasUnread = state.messages.any { it.authorType == ActorType.STAFF && it.readAt == null } ||
            chat.unreadCount != 0
        if (!hasUnread) return
        viewModelScope.launch {
            when (val result = supportRepository.markRead(chat.id)) {
                is ApiResult.Success -> {
                    // Mirror the read locally: unread staff messages get the current time.
                    val readAt = Instant.now().toString()
                    // Applied to the latest state, so staff messages that arrived during the
                    // request are stamped too; readAt is an ISO-8601 string from Instant.toString.
                    _uiState.update { state ->
                        state.copy(
                            chat = state.chat?.copy(unreadCount = 0),
                            messages = state.messages.map {
                                if (it.authorType == ActorType.STAFF && it.readAt == null) it.copy(readAt = readAt)
                                else it
                            },
                        )
                    }
                }
                is ApiResult.Failure -> if (result.errorCode == ErrorCode.NOT_FOUND) load()
            }
        }
    }

    /**
     * Pairs with the subscribe call in init; the collectors themselves stop with viewModelScope.
     */
    override fun onCleared() = supportRepository.unsubscribe()

    companion object {
        // At most one typing signal per 3s.
        private const val TYPING_THROTTLE_MS = 3_000L
        // Staff typing indicator expires client-side if no further "still typing" arrives.
        private const val TYPING_TIMEOUT_MS = 6_000L
    }
}
