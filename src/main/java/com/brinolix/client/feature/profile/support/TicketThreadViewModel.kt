/*
 * Drives the screen for one support ticket's conversation and keeps every visible field in a
 * single state flow that the UI observes. The ticket id comes from the navigation route. The
 * thread is fetched at start, again on every repository resync, and after some sends. Between
 * fetches, repository events patch messages and the ticket summary in place. Composer actions set
 * a busy flag, call the repository, then clear the flag and either apply the result or record an
 * action error. The subscription opened at construction is released when the view model is
 * cleared.
 */
package com.brinolix.client.feature.profile.support

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.ActorType
import com.brinolix.client.core.model.FileDto
import com.brinolix.client.core.model.SupportMessageDto
import com.brinolix.client.core.model.TicketStatus
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.SupportEvent
import com.brinolix.client.feature.profile.data.SupportRepository
import com.brinolix.client.feature.profile.data.UploadResult
import com.brinolix.client.feature.profile.navigation.SupportTicketRoute
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class TicketThreadViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val supportRepository: SupportRepository,
) : ViewModel() {

    /**
     * Read once from the navigation arguments in the saved state handle, so every repository call
     * and event filter uses this one id.
     */
    private val ticketId: String = savedStateHandle.toRoute<SupportTicketRoute>().ticketId

    private val _uiState = MutableStateFlow(TicketThreadUiState())
    val uiState: StateFlow<TicketThreadUiState> = _uiState.asStateFlow()

    init {
        // Live updates: filter repository events to this ticket and patch the thread.
        supportRepository.subscribe()
        viewModelScope.launch {
            supportRepository.events.collect { event ->
                when (event) {
                    is SupportEvent.MessageAdded -> {
                        // Events for other tickets are ignored, and append also drops internal
                        // notes and ids already in the thread.
                        if (event.ticketId == ticketId) {
                            append(event.message)
                            // A staff reply arriving while the thread is open counts as read.
                            if (event.message.authorType == ActorType.STAFF) launch { supportRepository.markRead(ticketId) }
                        }
                    }
                    is SupportEvent.TicketChanged -> {
                        if (event.ticket.id == ticketId) {
                            // Only summary fields are merged. If the thread hasn't loaded yet,
                            // ticket stays null and the event has no effect.
                            _uiState.update { state ->
                                state.copy(ticket = state.ticket?.withSummary(event.ticket))
                            }
                        }
                    }
                    is SupportEvent.StaffTyping,
                    is SupportEvent.MessagesRead -> {
                        // Receipts/typing aren't surfaced on this screen.
                    }
                }
            }
        }
        // Reload the thread whenever the repository signals a resync.
        viewModelScope.launch {
            supportRepository.resyncs.collect { load() }
        }
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The spinner appears only when no ticket is present yet. On a reload the current
            // thread stays on screen until a successful result replaces it.
            _uiState.update { it.copy(loading = it.ticket == null, loadError = null) }
            when (val result = supportRepository.ticket(ticketId)) {
                is ApiResult.Success -> {
                    _uiState.update {
                        // Internal staff notes never leak into the client feed.
                        val fetched = result.data.messages.filterNot { m -> m.isInternal }
                        val fetchedIds = fetched.map { m -> m.id }.toSet()
                        // Messages appended while the request was in flight are kept.
                        val newer = it.ticket?.messages.orEmpty().filterNot { m -> m.id in fetchedIds }
                        it.copy(loading = false, ticket = result.data.copy(messages = fetched + newer))
                    }
                    // Opening the thread reads its staff replies; this also refreshes the unread counts.
                    if (result.data.unreadCount > 0) supportRepository.markRead(ticketId)
                }
                is ApiResult.Failure -> _uiState.update {
                    // A failed reload keeps any ticket already loaded, so the error is shown next
                    // to the existing thread rather than replacing it.
                    it.copy(loading = false, loadError = result.toUiText())
                }
            }
        }
    }

    fun onDraftChange(value: String) = _uiState.update { it.copy(draft = value, error = null) }

    fun attach(uri: Uri?) {
        // A null uri is ignored, and so is a state where canAttach is false.
        if (uri == null || !_uiState.value.canAttach) return
        viewModelScope.launch {
            _uiState.update { it.copy(uploading = true, error = null) }
            when (val result = supportRepository.uploadAttachment(uri)) {
                is UploadResult.Uploaded -> _uiState.update {
                    // Uploaded files accumulate until the next send. Any other upload result is
                    // turned into an action error.
                    it.copy(uploading = false, attachments = it.attachments + result.file)
                }
                else -> _uiState.update {
                    it.copy(uploading = false, error = result.toUiText())
                }
            }
        }
    }

    fun removeAttachment(file: FileDto) {
        // Matching is by id, so every attachment sharing that id is removed.
        _uiState.update { it.copy(attachments = it.attachments.filterNot { f -> f.id == file.id }) }
    }

    fun send() {
        // The draft and attachments sent are this snapshot. On success the composer is emptied
        // regardless of edits made while the request ran.
        val state = _uiState.value
        if (!state.canSend || state.closed) return
        viewModelScope.launch {
            _uiState.update { it.copy(sending = true, error = null) }
            when (val result = supportRepository.send(ticketId, state.draft, state.attachments)) {
                is ApiResult.Success -> {
                    // Add the sent message to the thread and clear the composer.
                    append(result.data)
                    _uiState.update {
                        it.copy(sending = false, draft = "", attachments = emptyList())
                    }
                    // Refetch the thread unless the ticket was already open.
                    if (state.ticket?.status != TicketStatus.OPEN) {
                        // The check uses the pre-send snapshot, so any status other than OPEN,
                        // including a null ticket, triggers a full refetch.
                        load()
                    }
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(sending = false, error = result.toUiText())
                }
            }
        }
    }

    fun close() {
        // Only a close already in flight is rejected here. On success the returned summary is
        // merged into the loaded ticket.
        if (_uiState.value.closing) return
        viewModelScope.launch {
            _uiState.update { it.copy(closing = true, error = null) }
            when (val result = supportRepository.close(ticketId)) {
                is ApiResult.Success -> _uiState.update {
                    it.copy(closing = false, ticket = it.ticket?.withSummary(result.data))
                }
                is ApiResult.Failure -> _uiState.update {
                    it.copy(closing = false, error = result.toUiText())
                }
            }
        }
    }

    /** Appends a message to the open thread, ignoring duplicates (live echo of our send). */
    private fun append(message: SupportMessageDto) {
        if (message.isInternal) return
        _uiState.update { state ->
            val current = state.ticket ?: return@update state
            // Checking by id means the send result and its live echo produce one entry, whichever
            // arrives first.
            if (current.messages.any { it.id == message.id }) return@update state
            state.copy(ticket = current.copy(messages = current.messages + message))
        }
    }

    /**
     * Pairs with the subscribe call in init.
     */
    override fun onCleared() = supportRepository.unsubscribe()
}
