/*
 * Two presentation modes for the symbol detail, flipped by one toggle and restored from a stored
 * name.
 */
package com.brinolix.client.feature.trade.domain

/**
 * The symbol detail's two view modes: the full trading workspace, or a simplified presentation.
 *
 * Purely a presentation switch — it doesn't change what the user is allowed to do.
 */
enum class QuoteViewMode {
    ADVANCED,
    SIMPLE;

    /**
     * There are only two entries, so toggling twice returns the starting mode.
     */
    fun toggled(): QuoteViewMode = if (this == ADVANCED) SIMPLE else ADVANCED

    companion object {
        /** Unknown or missing stored values fall back to [ADVANCED]. */
        fun of(stored: String?): QuoteViewMode =
            entries.firstOrNull { it.name == stored } ?: ADVANCED
    }
}
