/*
 * Keeps the reminders screen state in one StateFlow that the screen observes. Sign-in changes
 * drive loading: each new sign-in value is written into state first and then triggers load, which
 * reads that flag. Removing a reminder marks the event id busy until the delete returns. A failed
 * delete leaves a one-shot error that the screen clears with removeErrorShown.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.CalendarTimeline
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Loads and manages the user's reminder list. */
@HiltViewModel
class EventRemindersViewModel @Inject constructor(
    private val repository: DiscoverContentRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(EventRemindersUiState())
    val state: StateFlow<EventRemindersUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    init {
        viewModelScope.launch {
            sessionRepository.isSignedIn()
                .distinctUntilChanged()
                .collect { signedIn ->
                    _state.update { it.copy(signedIn = signedIn) }
                    // Runs after the update above so load sees the new signed-in value.
                    load()
                }
        }
    }

    fun load() {
        // When signed out, load makes no network call and clears any events loaded earlier.
        if (!_state.value.signedIn) {
            loadJob?.cancel()
            _state.update {
                it.copy(loading = false, events = emptyList(), error = DiscoverError.SignInRequired)
            }
            return
        }
        loadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true, error = null) }
            // Queries from now to now plus MAX_RANGE, so past events are not fetched.
            val now = Instant.now()
            // Only events with a reminder are kept, ordered by start time. An event with no known
            // start sorts last via Long.MAX_VALUE, so starts of 5000, null and 2000 come out as
            // 2000, 5000, null.
            when (val result = repository.events(now, now.plus(DiscoverContentRepository.MAX_RANGE))) {
                is ApiResult.Success -> _state.update { s ->
                    s.copy(
                        loading = false,
                        events = result.data
                            .filter { it.reminderMinutesBefore != null }
                            .sortedBy { CalendarTimeline.startMs(it) ?: Long.MAX_VALUE },
                    )
                }
                is ApiResult.Failure -> _state.update {
                    it.copy(loading = false, error = DiscoverError.of(result))
                }
            }
        }
    }

    fun remove(eventId: String) {
        // A second tap on an event already being cancelled is ignored.
        if (eventId in _state.value.busyEventIds) return
        viewModelScope.launch {
            _state.update { it.copy(busyEventIds = it.busyEventIds + eventId) }
            val result = repository.deleteReminder(eventId)
            // Any result sets removeError, so a success resets it to null rather than keeping an
            // earlier error.
            _state.update {
                it.copy(
                    busyEventIds = it.busyEventIds - eventId,
                    events = if (result is ApiResult.Success) {
                        // Only a successful delete drops the event locally; on failure the list
                        // stays unchanged.
                        it.events.filter { e -> e.id != eventId }
                    } else it.events,
                    removeError = (result as? ApiResult.Failure)?.let { f -> DiscoverError.of(f) },
                )
            }
        }
    }

    /**
     * Called by the screen after it shows the error, so the error is not shown again.
     */
    fun removeErrorShown() = _state.update { it.copy(removeError = null) }
}
