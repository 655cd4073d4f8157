/*
 * Builds the quote screen's tab lists from the categories present in an instrument list, and
 * selects the instruments shown for one tab and an optional chip. The functions keep no state and
 * take everything as arguments. tabs and marketTabs produce the tab lists. marketTab restores a
 * persisted key against such a list. chipKind and chipValues build the sub-filter strip, and apply
 * does the final sorting and filtering.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.INSTRUMENT_CATEGORY_ORDER
import com.brinolix.client.core.model.InstrumentCategory
import com.brinolix.client.core.model.InstrumentListItemDto

/** Pure list-filtering logic for the quote screen. */
object QuoteListFilter {

    /**
     * Tabs for the current instrument set: Favorites + Popular + Open markets, then one category
     * per instrument category present (in display order).
     */
    fun tabs(instruments: List<InstrumentListItemDto>): List<QuoteTab> {
        // Collected into a set so duplicate categories collapse. Categories with no instruments
        // get no tab, and an empty list yields only the three fixed tabs.
        val present = instruments.map { it.category }.toHashSet()
        return buildList {
            add(QuoteTab.Favorites)
            add(QuoteTab.Popular)
            add(QuoteTab.OpenMarkets)
            // Tab order comes from INSTRUMENT_CATEGORY_ORDER, not from the instruments, so a
            // present category missing from that list gets no tab.
            INSTRUMENT_CATEGORY_ORDER.filter { it in present }.forEach { add(QuoteTab.Category(it)) }
        }
    }

    /** Order markets appear in on the ALL MARKETS screen. */
    val ALL_MARKETS_ORDER: List<InstrumentCategory> = listOf(
        InstrumentCategory.FOREX, InstrumentCategory.METALS, InstrumentCategory.INDICES,
        InstrumentCategory.ENERGIES, InstrumentCategory.CRYPTO, InstrumentCategory.STOCKS,
        InstrumentCategory.ETFS, InstrumentCategory.FUTURES,
    )

    /**
     * Category tabs for the ALL MARKETS screen — only the markets present in [instruments] (in
     * [ALL_MARKETS_ORDER]), with Popular pinned first and Open markets second. No Favorites tab.
     */
    fun marketTabs(instruments: List<InstrumentListItemDto>): List<QuoteTab> {
        val present = instruments.map { it.category }.toHashSet()
        return buildList {
            add(QuoteTab.Popular)
            add(QuoteTab.OpenMarkets)
            // Same rule as tabs(), but the order and membership come from ALL_MARKETS_ORDER.
            ALL_MARKETS_ORDER.filter { it in present }.forEach { add(QuoteTab.Category(it)) }
        }
    }

    /**
     * The default ALL MARKETS tab: the persisted one if it's still present (not Favorites), else
     * Popular.
     */
    fun marketTab(stored: String?, tabs: List<QuoteTab>): QuoteTab {
        // A null or unrecognised key gives null. A stored "METALS" with no metals instruments is
        // not in tabs, so both cases fall back to Popular, and Favorites is refused even if tabs
        // contains it.
        val restored = stored?.let { QuoteTab.fromKey(it) }
        return if (restored != null && restored in tabs && restored != QuoteTab.Favorites) restored else QuoteTab.Popular
    }

    /** Which sub-filter chip strip a category tab gets. */
    fun chipKind(tab: QuoteTab): ChipFilterKind? = when ((tab as? QuoteTab.Category)?.category) {
        InstrumentCategory.FOREX -> ChipFilterKind.CURRENCY
        InstrumentCategory.STOCKS, InstrumentCategory.ETFS -> ChipFilterKind.COUNTRY
        else -> null // other categories and non-category tabs have no sub-filters
    }

    /**
     * Sorted, deduped chip values for [tab] from the given instruments. FOREX → major → other
     * currencies; STOCKS/ETFS → countries A→Z; empty when the tab has no chip strip.
     */
    fun chipValues(instruments: List<InstrumentListItemDto>, tab: QuoteTab): List<String> {
        // Non-category tabs return empty before any filtering happens.
        val cat = (tab as? QuoteTab.Category)?.category ?: return emptyList()
        val inTab = instruments.filter { it.category == cat }
        return when (chipKind(tab)) {
            null -> emptyList()
            ChipFilterKind.CURRENCY -> {
                // Base and quote currencies go into one set, with nulls dropped and repeats
                // removed.
                val all = inTab.flatMapTo(HashSet()) { listOfNotNull(it.baseCurrency, it.quoteCurrency) }
                // Majors present come first in their fixed order, then the rest alphabetically.
                // For example, {SEK, AUD, USD, EUR} becomes USD, EUR, AUD, SEK.
                MAJOR_CURRENCIES.filter { it in all } + all.filter { it !in MAJOR_CURRENCIES }.sorted()
            }
            // Countries are deduplicated, nulls are skipped, and the rest are sorted by
            // case-sensitive String order.
            ChipFilterKind.COUNTRY -> inTab.mapNotNullTo(HashSet()) { it.country }.sorted()
        }
    }

    /** Majors surfaced first in the currency strip. */
    private val MAJOR_CURRENCIES = listOf("USD", "EUR", "GBP", "JPY", "CHF", "AUD", "CAD", "NZD")

    /**
     * Instruments to show for [tab]: favorites in the order of [favorites]; otherwise sorted by
     * sort order then symbol, and for a category tab also chip-filtered (FOREX → base/quote
     * currency, STOCKS/ETFS → country). A null [chip] means no chip filter.
     */
    fun apply(
        instruments: List<InstrumentListItemDto>,
        tab: QuoteTab,
        chip: String?,
        favorites: List<String>,
        isMarketOpen: (String) -> Boolean,
    ): List<InstrumentListItemDto> {
        // Equal sortOrder values are ordered by symbol. The Favorites branch ignores this sorted
        // list.
        val sorted = instruments.sortedWith(compareBy({ it.sortOrder }, { it.symbol }))
        return when (tab) {
            QuoteTab.Favorites -> {
                // On duplicate symbols the last instrument wins. Favorite symbols with no
                // instrument are dropped, and repeated favorites appear repeatedly.
                val bySymbol = instruments.associateBy { it.symbol }
                favorites.mapNotNull { bySymbol[it] }
            }
            QuoteTab.Popular -> sorted.filter { it.isPopular }
            // isMarketOpen is called once for each instrument on every apply.
            QuoteTab.OpenMarkets -> sorted.filter { isMarketOpen(it.symbol) }
            is QuoteTab.Category -> sorted
                .filter { it.category == tab.category }
                .filter { chip == null || matchesChip(it, chip, chipKind(tab)) }
        }
    }

    /**
     * A null kind accepts any chip, so a chip on a tab without a strip filters nothing. A chip
     * absent from the tab's values yields an empty list.
     */
    private fun matchesChip(instrument: InstrumentListItemDto, chip: String, kind: ChipFilterKind?): Boolean =
        when (kind) {
            ChipFilterKind.CURRENCY -> instrument.baseCurrency == chip || instrument.quoteCurrency == chip
            ChipFilterKind.COUNTRY -> instrument.country == chip
            null -> true
        }
}
