/*
 * Builds the symbol-list screen state from five sources: the instrument catalogue, the saved
 * symbols, the search text, the opened category and sign-in status. Any change in one of them
 * rebuilds the whole state. User actions either write to the query and category flows or call the
 * favorites store. A store failure is sent as a one-off message instead of being put into the
 * state. The catalogue is refreshed once, when the view model is created.
 */
package com.brinolix.client.feature.trade.symbols

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brinolix.client.core.data.repository.InstrumentRepository
import com.brinolix.client.core.data.repository.SessionRepository
import com.brinolix.client.core.model.INSTRUMENT_CATEGORY_ORDER
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.core.network.ApiResult
import com.brinolix.client.feature.trade.data.FavoritesRepository
import com.brinolix.client.feature.trade.data.TradeError
import com.brinolix.client.feature.trade.domain.InstrumentSearch
import com.brinolix.client.feature.trade.ui.TradeMessage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.comparisons.compareBy
import kotlin.text.isNotBlank

/**
 * Drives the symbol-list screen.
 *
 * The screen shows the user's saved symbols and a list of categories with how many of their
 * symbols are saved. Opening a category lists that category's symbols; typing a [query] lists
 * search results instead. Search ranges over every instrument, not only the opened category.
 */
@HiltViewModel
class SymbolListViewModel @Inject constructor(
    instruments: InstrumentRepository,
    private val favorites: FavoritesRepository,
    sessionRepository: SessionRepository,
) : ViewModel() {

    private val query = MutableStateFlow("")
    private val category = MutableStateFlow<InstrumentCategory?>(null)
    /**
     * Each message is delivered to a single collector and is not replayed to later collectors.
     */
    private val _messages = Channel<TradeMessage>(Channel.BUFFERED)
    val messages: Flow<TradeMessage> = _messages.receiveAsFlow()

    /**
     * combine emits nothing until all five sources have emitted, so the screen sees the empty
     * default state until then.
     */
    val state: StateFlow<SymbolListUiState> =
        combine(instruments.observe(), favorites.favorites, query, category, sessionRepository.isSignedIn) { all, saved, text, open, signedIn ->
            build(all, saved, text, open, signedIn)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), SymbolListUiState())

    init {
        viewModelScope.launch { instruments.refresh() }
    }

    fun setQuery(text: String) {
        // Text longer than the limit is cut, so a 45-character paste keeps its first 40
        // characters.
        query.value = text.take(MAX_QUERY)
    }

    fun openCategory(value: InstrumentCategory?) {
        category.value = value
    }

    /** Adds or removes a saved symbol and reports a failure. */
    fun toggle(symbol: String) {
        viewModelScope.launch { report(favorites.toggle(symbol)) }
    }

    /** Persists the whole symbol set at once; does nothing if it is unchanged. */
    fun save(symbols: List<String>) {
        // The comparison is order-sensitive, so the same symbols in a different order still cause
        // a save.
        if (symbols == favorites.favorites.value) return
        viewModelScope.launch { report(favorites.replace(symbols)) }
    }

    private suspend fun report(result: ApiResult<*>) {
        // A successful result sends no message.
        if (result is ApiResult.Failure) {
            _messages.send(TradeMessage.Failed(TradeError.of(result)))
        }
    }

    private fun build(
        all: List<InstrumentListItemDto>,
        saved: List<String>,
        text: String,
        open: InstrumentCategory?,
        signedIn: Boolean,
    ): SymbolListUiState {
        val savedSet = saved.toSet()
        val described = all.associateBy { it.symbol }
        // Instruments with an equal sortOrder are ordered by symbol.
        val everything = all.sortedWith(compareBy(InstrumentListItemDto::sortOrder, InstrumentListItemDto::symbol))

        // Search takes priority over the opened category. Whitespace-only text counts as no
        // search. With no search and no open category, the results list is empty.
        val results =
            when {
                text.isNotBlank() -> InstrumentSearch.search(all, text)
                open != null -> everything.filter { it.category == open }
                else -> emptyList()
            }

        // A saved symbol that is missing from the catalogue keeps its place in the list but gets
        // an empty description.
        return SymbolListUiState(
            signedIn = signedIn,
            loading = all.isEmpty(),
            query = text,
            category = open,
            categories =
                INSTRUMENT_CATEGORY_ORDER.mapNotNull { category ->
                    val members = all.filter { it.category == category }
                    // Categories without instruments are dropped; for a category with 10
                    // instruments, 3 of them saved, this gives added 3, total 10.
                    members.takeIf { it.isNotEmpty() }?.let { CategoryCount(category, added = it.count { dto -> dto.symbol in savedSet }, total = it.size) }
                },
            results = results.map { SymbolChoice(it.symbol, it.description, added = it.symbol in savedSet) },
            selected = saved.map { SymbolChoice(it, described[it]?.description.orEmpty(), added = true) },
        )
    }

    private companion object {
        /** Longest query text kept. */
        const val MAX_QUERY = 40

        /**
         * Keeps the upstream flows running for this long after the last collector stops.
         */
        const val STOP_TIMEOUT_MS = 5_000L
    }
}
