/*
 * Drives the mailbox screen. The first page loads at start and on retry with the full-screen
 * spinner, on pull to refresh under the pull indicator, and further pages load near the end of the
 * list. While the screen lives it holds the "notifications" channel, so a message created live is
 * put on top. Reading marks a message read at once and tells the backend; mark-all-read and delete
 * change the list only after the backend accepted them.
 */
package com.brinolix.client.feature.home.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.model.NotificationDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.home.data.NotificationsRepository
import com.brinolix.client.feature.home.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The mailbox's paged list, unread count and actions. */
@HiltViewModel
class NotificationsViewModel @Inject constructor(
    private val repository: NotificationsRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(NotificationsUiState())
    val uiState: StateFlow<NotificationsUiState> = _uiState.asStateFlow()

    /** The running page load; a first-page load replaces it, so a stale page never lands. */
    private var loadJob: Job? = null

    init {
        repository.subscribe()
        viewModelScope.launch { repository.unreadCount.collect { n -> _uiState.update { it.copy(unreadCount = n) } } }
        viewModelScope.launch {
            repository.created.collect { message ->
                _uiState.update { state ->
                    if (state.items.any { it.id == message.id }) state
                    else state.copy(items = listOf(message) + state.items, total = state.total + 1)
                }
            }
        }
        reload()
    }

    /** Pull to refresh: reloads the first page under the pull indicator. */
    fun refresh() {
        if (_uiState.value.refreshing) return
        _uiState.update { it.copy(refreshing = true) }
        loadFirst()
    }

    /** First load and retry: the full-screen spinner until the first page arrives. */
    fun reload() {
        _uiState.update { it.copy(loading = true, error = null) }
        loadFirst()
    }

    /** Loads the next page when more exist and nothing is loading. */
    fun loadMore() {
        val state = _uiState.value
        if (!state.canLoadMore) return
        _uiState.update { it.copy(loadingMore = true) }
        loadJob = viewModelScope.launch {
            val result = repository.page(state.page + 1, state.unreadOnly)
            _uiState.update { current ->
                if (result !is ApiResult.Success) return@update current.copy(loadingMore = false)
                val known = current.items.mapTo(HashSet()) { it.id }
                current.copy(
                    // A message that moved onto the next page meanwhile is not shown twice.
                    items = current.items + result.data.items.filterNot { it.id in known },
                    page = result.data.page,
                    total = result.data.total,
                    loadingMore = false,
                )
            }
        }
    }

    /** Marks [message] read, at once on screen; an already read message is left alone. */
    fun markRead(message: NotificationDto) {
        if (message.readAt != null) return
        val now = Instant.now().toString()
        _uiState.update { state ->
            state.copy(items = state.items.map { if (it.id == message.id) it.copy(readAt = now) else it })
        }
        viewModelScope.launch { repository.markRead(message.id) }
    }

    fun markAllRead() {
        viewModelScope.launch {
            if (repository.markAllRead() !is ApiResult.Success) return@launch
            val now = Instant.now().toString()
            _uiState.update { state -> state.copy(items = state.items.map { it.copy(readAt = it.readAt ?: now) }) }
        }
    }

    fun delete(message: NotificationDto) {
        viewModelScope.launch {
            if (repository.delete(message.id) !is ApiResult.Success) return@launch
            _uiState.update { state ->
                state.copy(items = state.items.filterNot { it.id == message.id }, total = (state.total - 1).coerceAtLeast(0))
            }
        }
    }

    private fun loadFirst() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            repository.refreshUnreadCount()
            val result = repository.page(1, _uiState.value.unreadOnly)
            _uiState.update { state ->
                when (result) {
                    is ApiResult.Success -> state.copy(
                        items = result.data.items,
                        page = result.data.page,
                        total = result.data.total,
                        loading = false,
                        loadingMore = false,
                        refreshing = false,
                        error = null,
                    )
                    // The messages already shown stay; the error shows only over an empty list.
                    is ApiResult.Failure -> state.copy(loading = false, loadingMore = false, refreshing = false, error = result.toUiText())
                }
            }
        }
    }

    override fun onCleared() {
        repository.unsubscribe()
    }
}
