/*
 * Builds the ordered list of shortcut entries from recently traded symbols and an optional account
 * id. The function normalises the symbols and uses the first one for the new-order entry. It then
 * adds three more fixed entries and appends up to MAX_RECENT recent-instrument entries ranked
 * after them. Links come from LauncherLinks, except the top-up, which is a literal path. The
 * result is plain data that LauncherShortcuts turns into launcher shortcuts.
 */
package com.brinolix.client.feature.widgets.shortcuts

import com.brinolix.client.feature.widgets.links.LauncherLinks

/**
 * Decides which App Shortcuts the launcher icon carries, and in what priority order:
 * the new order first, then the gold trade, then positions, then the top-up, then
 * the recently traded instruments.
 */
object ShortcutPlan {

    /** Instrument of the new-order shortcut when no recent instrument is known. */
    const val DEFAULT_ORDER_SYMBOL = "EURUSD"

    /** Maximum number of recent-instrument shortcuts after the fixed ones. */
    const val MAX_RECENT = 2

    /**
     * Recent symbols equal to this are dropped, since the gold entry already opens that
     * instrument.
     */
    const val GOLD_SYMBOL = "XAUUSD"

    /** The kind of one shortcut, which picks its labels and icon. */
    enum class Kind {
        /** The order form for the last-traded instrument. rank 0, always present. */
        NEW_ORDER,

        /** The gold instrument page. rank 1, always present. */
        GOLD,

        /** Open positions. rank 2, always present. */
        POSITIONS,

        /** The top-up flow. rank 3, always present. */
        DEPOSIT,

        /** The page of another recently traded instrument. */
        RECENT,
    }

    /**
     * @param id      shortcut id.
     * @param link    the launcher destination.
     * @param rank    0 is the highest priority slot.
     * @param symbol  set for [Kind.NEW_ORDER], [Kind.GOLD] and [Kind.RECENT].
     */
    data class Entry(
        val id: String,
        val kind: Kind,
        val link: String,
        val rank: Int,
        val symbol: String? = null,
    )

    /**
     * 0 new order → 1 gold → 2 open positions → 3 top-up → rest recents.
     *
     * @param recentSymbols most-recently-traded instrument first.
     */
    fun of(recentSymbols: List<String>, accountId: String?): List<Entry> {
        /**
         * Trims, uppercases, drops blanks, then keeps the first of any duplicates: [" eurusd",
         * "EURUSD", "", "gbpusd"] becomes [EURUSD, GBPUSD].
         */
        val recents = recentSymbols.map { it.trim().uppercase() }.filter { it.isNotEmpty() }.distinct()
        /**
         * An empty or all-blank list falls back to DEFAULT_ORDER_SYMBOL.
         */
        val orderSymbol = recents.firstOrNull() ?: DEFAULT_ORDER_SYMBOL

        val fixed = listOf(
            Entry("new_order", Kind.NEW_ORDER, LauncherLinks.newOrder(orderSymbol), rank = 0, symbol = orderSymbol),
            Entry("gold", Kind.GOLD, LauncherLinks.instrument(GOLD_SYMBOL), rank = 1, symbol = GOLD_SYMBOL),
            Entry("positions", Kind.POSITIONS, LauncherLinks.positions(accountId), rank = 2),
            Entry("deposit", Kind.DEPOSIT, "/launcher/deposit", rank = 3),
        )

        /**
         * The first recent symbol is not removed, so it appears in both the new-order entry and a
         * recent entry. For example, [EURUSD, XAUUSD, GBPUSD, USDJPY] gives recent_EURUSD at rank
         * 4 and recent_GBPUSD at rank 5.
         */
        val recentOnly = recents.filter { it != GOLD_SYMBOL }
        val dynamic = recentOnly.take(MAX_RECENT).mapIndexed { i, symbol ->
            Entry("recent_$symbol", Kind.RECENT, LauncherLinks.instrument(symbol), rank = fixed.size + i, symbol = symbol)
        }
        /**
         * There are at most six entries, four fixed and two recent, with ranks 0 to 5 in list
         * order.
         */
        return fixed + dynamic
    }
}
