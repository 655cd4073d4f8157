/*
 * Drives the support inbox: the paged ticket list (SupportRepository.PAGE_SIZE per page), the app
 * config that carries the support contacts and the LIVE_CHAT flag, and the live-chat unread count,
 * which mirrors SupportRepository.unread for as long as the view model lives. refresh reloads the
 * first page together with the config and the unread count; loadMore appends the next page.
 */
package com.brinolix.client.feature.profile.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.profile.data.ProfileRepository
import com.brinolix.client.feature.profile.data.SupportRepository
import com.brinolix.client.feature.profile.ui.toUiText
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** The support ticket list, its paging, and the live-chat entry's config and unread count. */
@HiltViewModel
class SupportTicketsViewModel @Inject constructor(
    private val supportRepository: SupportRepository,
    private val profileRepository: ProfileRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SupportTicketsUiState())
    val uiState: StateFlow<SupportTicketsUiState> = _uiState.asStateFlow()

    /** The running page load; a refresh replaces it, so a stale page never lands. */
    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            supportRepository.unread.collect { unread -> _uiState.update { it.copy(chatUnread = unread?.count ?: 0) } }
        }
    }

    /**
     * Reloads the first page, the config and the unread count. The spinner shows only while no
     * ticket is listed yet; a failure keeps the tickets already shown.
     */
    fun refresh() {
        loadJob?.cancel()
        _uiState.update { it.copy(loading = it.tickets.isEmpty(), loadingMore = false, error = null) }
        loadJob = viewModelScope.launch {
            launch {
                val config = profileRepository.appConfig()
                if (config is ApiResult.Success) _uiState.update { it.copy(config = config.data) }
            }
            launch { supportRepository.refreshUnread() }
            val result = supportRepository.tickets(page = 1)
            _uiState.update { state ->
                when (result) {
                    is ApiResult.Success -> state.copy(
                        tickets = result.data.items,
                        total = result.data.total,
                        page = result.data.page,
                        loading = false,
                    )
                    is ApiResult.Failure -> state.copy(loading = false, error = result.toUiText())
                }
            }
        }
    }

    /** Appends the next page when more tickets exist and nothing is loading. */
    fun loadMore() {
        val state = _uiState.value
        if (!state.canLoadMore) return
        _uiState.update { it.copy(loadingMore = true) }
        loadJob = viewModelScope.launch {
            val result = supportRepository.tickets(page = state.page + 1)
            _uiState.update { current ->
                when (result) {
                    is ApiResult.Success -> {
                        // A ticket that moved onto the next page meanwhile is not listed twice.
                        val known = current.tickets.mapTo(HashSet()) { it.id }
                        current.copy(
                            tickets = current.tickets + result.data.items.filterNot { it.id in known },
                            total = result.data.total,
                            page = result.data.page,
                            loadingMore = false,
                        )
                    }
                    is ApiResult.Failure -> current.copy(loadingMore = false, error = result.toUiText())
                }
            }
        }
    }
}
