package com.brinolix.client.feature.trade.tab

/** UI-side state of the symbol search sub-mode (under Quotes). */
data class SearchUiState(val query: String, val results: List<QuoteItem>)
