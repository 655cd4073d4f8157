/*
 * Turns all instruments, the saved selection, favourite codes and open codes into a Listing of
 * tabs, chips and filtered rows. The pro quotes page has a favourites-only branch and a market-tab
 * branch, and other pages use the general tabs.
 */
package com.brinolix.client.feature.trade.tab

import com.brinolix.client.core.model.InstrumentListItemDto
import com.brinolix.client.feature.trade.domain.QuoteListFilter
import com.brinolix.client.feature.trade.domain.QuoteSegment
import com.brinolix.client.feature.trade.domain.QuoteTab

private fun listing(
    all: List<InstrumentListItemDto>,
    chosenTab: TradeViewModel.Selection,
    favs: List<String>,
    open: Set<String>,
): TradeViewModel.Listing {
    if (chosenTab.page == TradePage.PRO_QUOTES) {
        // My list ignores the saved tab key and chip, and returns no tabs or chips.
        if (chosenTab.quoteSegment == QuoteSegment.MY_LIST) {
            val rows = QuoteListFilter.apply(all, QuoteTab.Favorites, null, favs) { code -> open.contains(code) }
            return TradeViewModel.Listing(
                catalogue = all,
                tabs = emptyList(),
                tab = QuoteTab.Favorites,
                chips = emptyList(),
                chip = null,
                instruments = rows,
                favorites = favs.toSet(),
            )
        }

        val mTabs = QuoteListFilter.marketTabs(all)
        val tab = QuoteListFilter.marketTab(chosenTab.tabKey, mTabs)
        val subs = QuoteListFilter.chipValues(all, tab)
        // A stale chip drops to null, so chip "X" with subs ["A", "B"] gives sub = null and
        // unfiltered rows.
        val sub = chosenTab.chip?.takeIf { it in subs }
        return TradeViewModel.Listing(
            catalogue = all,
            tabs = mTabs,
            tab = tab,
            chips = subs,
            chip = sub,
            instruments = QuoteListFilter.apply(all, tab, sub, favs) { code -> open.contains(code) },
            favorites = favs.toSet(),
        )
    }

    val tabs = QuoteListFilter.tabs(all)
    // A null, unknown or unavailable key falls back to Popular, even when Popular itself is not in
    // tabs.
    val tab = chosenTab.tabKey.let(QuoteTab::fromKey)?.takeIf { it in tabs } ?: QuoteTab.Popular
    val subs = QuoteListFilter.chipValues(all, tab)
    val sub = chosenTab.chip?.takeIf { it in subs }
    return TradeViewModel.Listing(
        catalogue = all,
        tabs = tabs,
        tab = tab,
        chips = subs,
        chip = sub,
        instruments = QuoteListFilter.apply(all, tab, sub, favs) { code -> open.contains(code) },
        favorites = favs.toSet(),
    )
}
