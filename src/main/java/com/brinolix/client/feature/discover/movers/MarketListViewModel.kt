/*
 * Holds a filter and a fetched list for a market screen, and reloads the list whenever the filter
 * changes. Subclasses supply fetch and call start once from their init. updateFilter and load both
 * go through a single job slot, cancelling the previous fetch before launching the next. Every
 * outcome is written to one MutableStateFlow that the UI reads through state.
 */
package com.brinolix.client.feature.discover.movers

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.data.MarketMoversRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The filter-and-load state machine shared by [TopMoversViewModel] and
 * [MostTradedViewModel]. An update to the filter triggers a single new fetch;
 * the previous in-flight call is cancelled so two responses never race each
 * other onto the screen.
 */
internal abstract class MarketListViewModel<F, T>(
    initialFilter: F,
    private val moversRepository: MarketMoversRepository,
) : ViewModel() {

    /**
     * Called on viewModelScope from load with the filter captured when the load began; a Success
     * replaces items, a Failure clears them.
     */
    protected abstract suspend fun fetch(filter: F): ApiResult<List<T>>

    private val _state = MutableStateFlow(MarketListState<F, T>(initialFilter))
    val state: StateFlow<MarketListState<F, T>> = _state.asStateFlow()

    /** Instrument reference data, shared while the UI subscribes. */
    val instruments: StateFlow<Map<String, InstrumentListItemDto>> =
        moversRepository.instruments.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), emptyMap())

    /** Subclasses call this at the end of their `init`: warm the instruments, load the list. */
    protected fun start() {
        // Launched separately, so waiting on the instruments call never delays the first list
        // load.
        viewModelScope.launch { moversRepository.ensureInstruments() }
        load()
    }

    fun updateFilter(transform: (F) -> F) {
        val current = _state.value.filter
        val next = transform(current)
        // Equal filters, such as picking the period already selected, are ignored, so no redundant
        // request is made.
        if (next == current) return
        _state.update { it.copy(filter = next) }
        load()
    }

    /**
     * Holds the latest load coroutine; only load replaces it, after cancelling the old one.
     */
    private var job: Job? = null

    fun load() {
        job?.cancel()
        // Read before launching, so the fetch uses the filter as it stands at this call.
        val filter = _state.value.filter
        // Existing items stay visible while loading; only the error is cleared.
        _state.update { it.copy(loading = true, error = null) }
        job = viewModelScope.launch {
            when (val result = fetch(filter)) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, items = result.data)
                }
                is ApiResult.Failure -> _state.update {
                    // Items are emptied on failure so a stale list never shows next to an error.
                    it.copy(loading = false, items = emptyList(), error = DiscoverError.of(result))
                }
            }
        }
    }
}
