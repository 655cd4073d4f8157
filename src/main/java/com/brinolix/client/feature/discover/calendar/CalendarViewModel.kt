/*
 * Holds the economic-calendar screen state in one StateFlow and changes it in response to filter
 * actions, event loads and reminder calls. A load computes a date range from the current period,
 * the current time and the system time zone, then replaces the event list with the repository
 * result. Starting a new load cancels the one still running. Impact and country changes only
 * rewrite the filter, while a period change starts a fresh load. Reminder actions need the
 * signed-in flag, mark the event busy while the call runs, and leave a one-shot message that the
 * screen clears through messageShown.
 */
package com.brinolix.client.feature.discover.calendar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.EconomicEventDto
import com.brinolix.client.core.model.EventImpact
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.domain.CalendarFilter
import com.brinolix.client.feature.discover.domain.CalendarPeriod
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the economic-calendar feed. */
@HiltViewModel
class CalendarViewModel @Inject constructor(
    private val repository: DiscoverContentRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    /**
     * Every change goes through update with copy, so concurrent coroutines each apply their change
     * to the latest state rather than to a stale snapshot.
     */
    private val _state = MutableStateFlow(CalendarUiState())
    val state: StateFlow<CalendarUiState> = _state.asStateFlow()

    /**
     * Keeps the running load so the next load can cancel it; otherwise a slower, older response
     * could overwrite the events of the newer range.
     */
    private var loadJob: Job? = null

    init {
        // Mirror the session's sign-in state into the UI state.
        viewModelScope.launch { sessionRepository.isSignedIn.collect { value -> _state.update { it.copy(signedIn = value) } } }
        // An ended session (expired or revoked) reloads, so rows drop that account's reminder bells.
        viewModelScope.launch { sessionRepository.sessionEnded.collect { reload() } }
    }

    /** Called on screen entry — re-entries don't spin if events are already cached. */
    fun onStart() = load(silent = _state.value.events.isNotEmpty())

    fun reload() = load(silent = false)

    /**
     * When silent, no spinner is shown and a failure keeps the cached events with no error. When
     * not silent, a failure empties the list and sets an error.
     */
    private fun load(silent: Boolean) {
        loadJob?.cancel()
        // The range is recomputed from the current time on every load, so a reload moves the
        // window forward as time passes.
        val range = _state.value.filter.period.range(Instant.now(), ZoneId.systemDefault())
        // Clearing the error here removes a stale error as soon as a retry starts.
        _state.update { it.copy(range = range, loading = !silent, error = null) }
        loadJob = viewModelScope.launch {
            when (val result = repository.events(range.from, range.to)) {
                is ApiResult.Success -> _state.update { it.copy(events = result.data, loading = false) }
                is ApiResult.Failure -> _state.update {
                    if (silent) it.copy(loading = false)
                    else it.copy(loading = false, events = emptyList(), error = DiscoverError.of(result))
                }
            }
        }
    }

    // ---- Filters ----

    /** Changing the period clears the country selection and reloads. */
    fun setPeriod(period: CalendarPeriod) {
        // Picking the period already in use returns early, which keeps the country selection and
        // avoids a needless reload.
        if (period == _state.value.filter.period) return
        _state.update { it.copy(filter = it.filter.copy(period = period, countries = emptySet())) }
        reload()
    }

    fun toggleImpact(impact: EventImpact) {
        _state.update { state ->
            val current = state.filter.impacts
            // Adds or removes the impact. For example, a set holding only X becomes empty when X
            // is toggled, and gains Y when Y is toggled. No reload follows.
            val next = if (impact in current) current - impact else current + impact
            state.copy(filter = state.filter.copy(impacts = next))
        }
    }

    fun clearImpacts() {
        _state.update { it.copy(filter = it.filter.copy(impacts = emptySet())) }
    }

    fun setCountries(countries: Set<String>) {
        _state.update { it.copy(filter = it.filter.copy(countries = countries)) }
    }

    fun resetFilter() {
        // The comparison must happen before the reset, because afterwards the period always equals
        // the default and the check would never be true.
        val periodChanged = _state.value.filter.period != CalendarFilter().period
        _state.update { it.copy(filter = CalendarFilter()) }
        if (periodChanged) reload()
    }

    // ---- Reminders (signed-in only) ----

    fun setReminder(eventId: String, minutesBefore: Int) {
        // The signed-in flag is kept current by the collector started in init.
        if (!_state.value.signedIn) {
            // Signed-out users get a sign-in prompt instead of a call.
            _state.update { it.copy(message = CalendarMessage.SignInRequired) }
            return
        }
        runReminder(eventId) {
            when (val result = repository.setReminder(eventId, minutesBefore)) {
                is ApiResult.Success -> { replace(result.data); CalendarMessage.ReminderSet(eventId, minutesBefore) }
                is ApiResult.Failure -> CalendarMessage.Failed(DiscoverError.of(result))
            }
        }
    }

    fun removeReminder(eventId: String) {
        // Unlike setReminder, a signed-out call returns without any prompt.
        if (!_state.value.signedIn) return
        runReminder(eventId) {
            when (val result = repository.deleteReminder(eventId)) {
                is ApiResult.Success -> {
                    // Clear the reminder on the local copy of the event.
                    _state.update { state ->
                        state.copy(events = state.events.map { e ->
                            if (e.id == eventId) e.copy(reminderMinutesBefore = null) else e
                        })
                    }
                    CalendarMessage.ReminderRemoved
                }
                is ApiResult.Failure -> CalendarMessage.Failed(DiscoverError.of(result))
            }
        }
    }

    fun messageShown() = _state.update { it.copy(message = null) }

    private fun runReminder(
        eventId: String,
        call: suspend () -> CalendarMessage?,
    ) {
        // An event already in busyEventIds is ignored, so repeated taps start no second call for
        // it.
        if (eventId in _state.value.busyEventIds) return
        viewModelScope.launch {
            _state.update { it.copy(busyEventIds = it.busyEventIds + eventId) }
            val message = call()
            // The busy marker is removed and the result message is set in one update, so the
            // screen sees both changes together.
            _state.update { it.copy(busyEventIds = it.busyEventIds - eventId, message = message) }
        }
    }

    /**
     * Swaps in the server's version of the event by id; when no event has that id, the list is
     * left unchanged.
     */
    private fun replace(event: EconomicEventDto) =
        _state.update { state ->
            state.copy(events = state.events.map { if (it.id == event.id) event else it })
        }
}
