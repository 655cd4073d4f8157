/*
 * Ranks instruments against a typed query entirely in memory: search trims the query, asks rank
 * for each instrument's match tier, drops those with no tier, then sorts by tier, sortOrder and
 * symbol. rank tries the symbol tests before the display name and description tests, so any symbol
 * hit beats any name hit. No state is kept between calls.
 */
package com.brinolix.client.feature.trade.domain

import com.brinolix.client.core.model.InstrumentListItemDto

/**
 * Offline instrument search over a list of instruments. Pure.
 */
object InstrumentSearch {

    /**
     * @param instruments the instrument list to search
     * @param query what the user typed; blank yields no suggestions
     * @return matches ranked best-first: exact symbol, then symbol prefix, then
     *         the rest by name relevance; ties break by sort order, then symbol.
     */
    fun search(
        instruments: List<InstrumentListItemDto>,
        query: String,
    ): List<InstrumentListItemDto> {
        // Whitespace-only input stops here with an empty list, so rank never sees an empty needle
        // from this path.
        val needle = query.trim()
        if (needle.isEmpty()) return emptyList()
        // Each tier is paired with its instrument for sorting; for query "eur", EURUSD gets tier 1
        // (symbol prefix) and USDEUR tier 2 (symbol contains), so EURUSD comes first whatever
        // their sortOrder.
        return instruments
            .mapNotNull { instrument -> rank(instrument, needle)?.let { it to instrument } }
            .sortedWith(
                compareBy<Pair<Int, InstrumentListItemDto>> { it.first }
                    .thenBy { it.second.sortOrder }
                    .thenBy { it.second.symbol },
            )
            .map { it.second }
    }

    /** Lower rank = better; `null` when the instrument does not match at all. */
    internal fun rank(instrument: InstrumentListItemDto, needle: String): Int? {
        val symbol = instrument.symbol
        val displayName = instrument.displayName
        val description = instrument.description
        // The first true branch wins, so these tests must stay in this order for the tier numbers
        // to mean best-first.
        return when {
            symbol.equals(needle, ignoreCase = true) -> RANK_EXACT
            symbol.startsWith(needle, ignoreCase = true) -> RANK_SYMBOL_PREFIX
            symbol.contains(needle, ignoreCase = true) -> RANK_SYMBOL_CONTAINS
            displayName.equals(needle, ignoreCase = true) ||
                description.equals(needle, ignoreCase = true) -> RANK_NAME_EXACT
            displayName.startsWith(needle, ignoreCase = true) ||
                description.startsWith(needle, ignoreCase = true) -> RANK_NAME_PREFIX
            // A name that starts with the needle was already caught above, so this tier only adds
            // matches on later words.
            startsAWord(displayName, needle) || startsAWord(description, needle) -> RANK_NAME_WORD
            displayName.contains(needle, ignoreCase = true) ||
                description.contains(needle, ignoreCase = true) -> RANK_NAME_CONTAINS
            else -> null
        }
    }

    /** Whether any word of [text] begins with [needle] ("Gold" matches "Spot Gold"). */
    private fun startsAWord(text: String, needle: String): Boolean =
        text.split(*WORD_SEPARATORS).any { word ->
            word.startsWith(needle, ignoreCase = true)
        }

    private val WORD_SEPARATORS = charArrayOf(' ', '/', '-', '(', ')')

    private const val RANK_EXACT = 0
    private const val RANK_SYMBOL_PREFIX = 1
    private const val RANK_SYMBOL_CONTAINS = 2
    private const val RANK_NAME_EXACT = 3
    private const val RANK_NAME_PREFIX = 4
    private const val RANK_NAME_WORD = 5
    private const val RANK_NAME_CONTAINS = 6
}
