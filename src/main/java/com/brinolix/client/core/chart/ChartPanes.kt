/*
 * Fixes pane ids and default layout weights, and lets callers look up a pane's default weight by
 * its id.
 */
package com.brinolix.client.core.chart

/**
 * Pane ids and default weights: `main` price pane, up to three indicator
 * panes, and `volume`.
 */
object ChartPanes {
    const val MAIN = "main"
    const val VOLUME = "volume"
    const val MAX_INDICATOR_PANES = 3
    /**
     * Its size equals MAX_INDICATOR_PANES.
     */
    val INDICATOR_IDS = listOf("p1", "p2", "p3")

    /** Default pane weights: main 1.0 · indicator 0.30 · volume 0.22. */
    const val MAIN_WEIGHT = 1f
    const val INDICATOR_WEIGHT = 0.30f
    const val VOLUME_WEIGHT = 0.22f

    /**
     * Any id other than main or volume gets 0.30, unknown ids included: "p2" gives 0.30, and so
     * does "x".
     */
    fun defaultWeight(id: String): Float = when (id) {
        MAIN -> MAIN_WEIGHT
        VOLUME -> VOLUME_WEIGHT
        else -> INDICATOR_WEIGHT
    }

    /** Layout with only the main price pane. */
    val mainOnly: List<PaneModel> =
        listOf(PaneModel(id = MAIN, weight = MAIN_WEIGHT, series = emptyList(), fixedRange = null, levels = emptyList()))
}
