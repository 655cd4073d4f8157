/*
 * Holds pure helpers over an immutable set of expanded row ids; the caller keeps the set and
 * replaces it with each returned one.
 */
package com.brinolix.client.feature.trade.domain

/**
 * The ids of the expanded rows. [toggle] adds or removes an id; [retain] forgets ids that are
 * no longer present.
 */
object ExpandedRows {
    fun toggle(
        expanded: Set<String>,
        id: String,
    ): Set<String> = if (id in expanded) expanded - id else expanded + id

    /**
     * Drop ids that are not in [present], but only once [synced]. Returns the same [expanded]
     * instance when nothing was dropped.
     */
    fun retain(
        expanded: Set<String>,
        present: Collection<String>,
        synced: Boolean,
    ): Set<String> {
        // Until synced is true, ids missing from present are kept.
        if (!synced || expanded.isEmpty()) return expanded
        val kept = expanded.filterTo(LinkedHashSet()) { it in present }
        // Returning the same instance when nothing was dropped lets a caller detect "no change" by
        // reference.
        return if (kept.size == expanded.size) expanded else kept
    }
}
