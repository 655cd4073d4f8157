/*
 * Immutable symbol picker state: search query, optional category filter, category list, matching
 * results and chosen symbols; it starts out loading.
 */
package com.brinolix.client.feature.trade.symbols

import com.brinolix.client.core.model.InstrumentCategory

data class SymbolListUiState(
    val signedIn: Boolean = false,
    val loading: Boolean = true,
    val query: String = "",
    val category: InstrumentCategory? = null,
    val categories: List<CategoryCount> = emptyList(),
    val results: List<SymbolChoice> = emptyList(),
    val selected: List<SymbolChoice> = emptyList(),
)
