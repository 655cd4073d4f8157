/*
 * Loads one signal for the detail screen, using the id carried by the navigation route. The init
 * block starts the first fetch, and load() can be called again to retry. Every outcome is written
 * into one StateFlow of SignalDetailUiState that the screen observes.
 */
package com.brinolix.client.feature.discover.signals

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.DiscoverError
import com.brinolix.client.feature.discover.navigation.SignalDetailRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the Signal detail screen: one fetch, by the nav-arg id. */
@HiltViewModel
class SignalDetailViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DiscoverContentRepository,
) : ViewModel() {

    /**
     * Read once at construction, so every load() fetches the same signal.
     */
    private val signalId: String = savedStateHandle.toRoute<SignalDetailRoute>().signalId

    private val _state = MutableStateFlow(SignalDetailUiState())
    val state: StateFlow<SignalDetailUiState> = _state.asStateFlow()

    init {
        load()
    }

    /** (Re)load the signal; also backs the first fetch. */
    fun load() {
        viewModelScope.launch {
            // Clearing error hides an earlier failure during a retry, while any signal already
            // shown stays visible until the new result arrives.
            _state.update { it.copy(loading = true, error = null) }
            when (val result = repository.signal(signalId)) {
                is ApiResult.Success -> _state.update {
                    it.copy(loading = false, signal = result.data)
                }
                is ApiResult.Failure -> _state.update {
                    // The copy changes only loading and error, so a previously loaded signal is
                    // kept when a reload fails.
                    it.copy(loading = false, error = DiscoverError.of(result))
                }
            }
        }
    }
}
