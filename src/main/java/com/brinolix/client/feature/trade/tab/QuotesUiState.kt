package com.brinolix.client.feature.trade.tab

import com.brinolix.client.feature.trade.domain.ChipFilterKind
import com.brinolix.client.feature.trade.domain.QuoteSegment
import com.brinolix.client.feature.trade.domain.QuoteTab
import com.brinolix.client.feature.trade.domain.QuoteViewMode

/** UI-side state for the Quotes tab. */
data class QuotesUiState(
    val catalogStatus: CatalogStatus = CatalogStatus.LOADING,
    val tabs: List<QuoteTab> = listOf(QuoteTab.Favorites, QuoteTab.Popular, QuoteTab.OpenMarkets),
    val selectedTab: QuoteTab = QuoteTab.Popular,
    /** What the current chip row filters by; null when there is no chip row. */
    val chipKind: ChipFilterKind? = null,
    val chips: List<String> = emptyList(),
    val selectedChip: String? = null,
    val items: List<QuoteItem> = emptyList(),
    /** Some prices are still unresolved. */
    val awaitingQuotes: Boolean = false,
    val search: SearchUiState? = null,
    val viewMode: QuoteViewMode = QuoteViewMode.ADVANCED,
    /** Whether the default list toggle is shown as active. */
    val showingDefaultList: Boolean = false,
    /** The selected segment within Quotes. */
    val segment: QuoteSegment = QuoteSegment.MY_LIST,
    /** Changes each time the Quotes search is entered; a new value is the
     * signal to give the search field focus. */
    val searchFocusRequest: Int = 0,
    /** Symbols in the user's own list. */
    val myList: Set<String> = emptySet(),
)
