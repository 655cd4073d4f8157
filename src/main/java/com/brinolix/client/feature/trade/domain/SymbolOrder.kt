/*
 * Moves one element to a new index, on a copy or in place, for user reordering.
 */
package com.brinolix.client.feature.trade.domain

/**
 * User-chosen row order as a pure list mechanic, testable without a store or a view.
 */
object SymbolOrder {

    /** Return a copy of [list] with the element at [from] moved to [to]; no-op for an equal or
     * out-of-range index. */
    fun <T> moved(list: List<T>, from: Int, to: Int): List<T> =
        list.toMutableList().also { move(it, from, to) }

    /** Move the element at [from] to [to] in [list] in place (same no-op rule as [moved]). */
    fun <T> move(list: MutableList<T>, from: Int, to: Int) {
        // Bad indices return early instead of letting removeAt or add throw.
        if (from == to || from !in list.indices || to !in list.indices) return
        val element = list.removeAt(from)
        // to indexes the list after removal: moving 0 to 2 in [a, b, c] gives [b, c, a].
        list.add(to, element)
    }
}
