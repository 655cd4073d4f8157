/*
 * Manages the favourite timeframes shown in the chart toolbar. toggle edits the favourite list
 * under a cap, chips merges the favourites with the active timeframe, and fitting trims that chip
 * list to the space available. All lists are ordered by Timeframe ordinal, so a window taken from
 * chips keeps the enum order.
 */
package com.brinolix.client.feature.trade.instrument.chart

import com.brinolix.client.core.model.Timeframe

/**
 * Favoritenzeitrahmen: höchstens [MAX] Favoriten; der aktive Zeitrahmen steht immer mit in der Leiste.
 */
internal object TimeframeFavorites {
    /**
     * The cap applies only to favourites, so chips can hold MAX + 1 entries when the active
     * timeframe is not a favourite.
     */
    const val MAX: Int = 6

    /** Standard-Favoriten. */
    val DEFAULT: List<Timeframe> = listOf(Timeframe.M5, Timeframe.M15, Timeframe.H1, Timeframe.H4, Timeframe.D1)

    /**
     * Favoritenliste nach dem Umschalten von [timeframe]; `null`, wenn bereits [MAX] Favoriten gesetzt sind und
     * [timeframe] noch keiner davon ist.
     */
    fun toggle(favorites: List<Timeframe>, timeframe: Timeframe): List<Timeframe>? = when {
        // Removing is always allowed, even when the list already holds MAX entries.
        timeframe in favorites -> favorites - timeframe
        // Null tells the caller the addition was refused; the caller's list is not changed.
        favorites.size >= MAX -> null
        else -> (favorites + timeframe).sortedBy { it.ordinal }
    }

    /**
     * Komplette Chipliste in Anzeigereihenfolge: Favoriten plus der live aktive Zeitrahmen. Der aktive Zeitrahmen darf
     * auch über das Maximum hinaus stehen und bleibt damit immer sichtbar.
     */
    fun chips(favorites: List<Timeframe>, current: Timeframe): List<Timeframe> =
        (favorites + current).distinct().sortedBy { it.ordinal }

    /**
     * Zusammenhängender Ausschnitt aus [chips] mit höchstens [capacity] Einträgen, möglichst um den aktiven
     * Zeitrahmen zentriert.
     */
    fun fitting(chips: List<Timeframe>, current: Timeframe, capacity: Int): List<Timeframe> {
        // A capacity of zero or less yields an empty list.
        if (capacity <= 0) return emptyList()
        if (chips.size <= capacity) return chips
        // If current is missing, indexOf gives -1, which is clamped to 0, so the window starts at
        // the front.
        val index = chips.indexOf(current).coerceAtLeast(0)
        // Puts current in the middle slot, or left of centre for an even capacity. For example,
        // with 8 chips, index 5 and capacity 3, start is 5 - 1 = 4, giving indices 4..6.
        val start = (index - (capacity - 1) / 2).coerceAtLeast(0)
        // Shifts the window back from the end. For example, with index 7 and capacity 3, start is
        // 6; 6 + 3 > 8, so it becomes 5, giving 5..7 with current last.
        val clamped = if (start + capacity > chips.size) chips.size - capacity else start
        // subList returns a view of chips, not a copy.
        return chips.subList(clamped, clamped + capacity)
    }
}
