/*
 * Backs the signals list screen. It parses the starting category from the navigation route and
 * hands a PagedLoader a page-fetching lambda for that category. It exposes the loader's paged
 * state alongside instrument reference data. A category change restarts paging through reload(),
 * while loadMore() and retry() pass straight to the loader. Instrument data is collected from
 * MarketMoversRepository only while the screen subscribes.
 */
package com.brinolix.client.feature.discover.signals

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.toRoute
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.model.SignalDto
import com.brinolix.client.feature.discover.data.DiscoverContentRepository
import com.brinolix.client.feature.discover.data.MarketMoversRepository
import com.brinolix.client.feature.discover.data.PagedLoader
import com.brinolix.client.feature.discover.data.PagedState
import com.brinolix.client.feature.discover.domain.ContentTaxonomy
import com.brinolix.client.feature.discover.navigation.SignalsRoute
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn

/**
 * Drives the Signals list screen: a paginated list of signals for the
 * selected category, re-queried from the first page whenever the category
 * changes.
 */
@HiltViewModel
class SignalsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val repository: DiscoverContentRepository,
    moversRepository: MarketMoversRepository,
) : ViewModel() {

    /**
     * The route carries the category as a string, and ContentTaxonomy.parse turns it into the
     * initial selection before any fetch happens.
     */
    private val _category = MutableStateFlow(
        ContentTaxonomy.parse(savedStateHandle.toRoute<SignalsRoute>().category),
    )
    val category: StateFlow<InstrumentCategory?> = _category.asStateFlow()

    /**
     * Signals are keyed by their id through the selector lambda given to the loader.
     */
    private val loader = PagedLoader<SignalDto>(viewModelScope, { it.id })
    val signals: StateFlow<PagedState<SignalDto>> = loader.state

    /** Instrument reference data from [MarketMoversRepository]. */
    val instruments: StateFlow<Map<String, InstrumentListItemDto>> =
        moversRepository.instruments.stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
            emptyMap(),
        )

    init {
        reload()
    }

    /** Retarget the list at [category]; a no-op when already selected. */
    fun setCategory(category: InstrumentCategory?) {
        // This guard stops a tap on the already-selected category from throwing away loaded pages
        // and refetching from page one.
        if (category == _category.value) return
        _category.value = category
        reload()
    }

    /** Append the next page. */
    fun loadMore() {
        loader.loadMore()
    }

    fun retry() {
        loader.retry()
    }

    private fun reload() {
        // The category is copied into a local, so the lambda keeps querying this category even if
        // _category changes later. A later setCategory installs a fresh lambda through another
        // reload().
        val category = _category.value
        loader.reload { page, pageSize -> repository.signals(category, page, pageSize) }
    }

    private companion object {
        /**
         * WhileSubscribed keeps the instrument upstream alive for 5 seconds after the last
         * collector leaves, so a brief gap such as a configuration change does not restart it.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
