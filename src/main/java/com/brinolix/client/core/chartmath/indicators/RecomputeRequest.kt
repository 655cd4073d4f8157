/*
 * Snapshot of indicator items to compute, tagged with an internal sequence and the chart revision
 * it was captured at.
 */
package com.brinolix.client.core.chartmath.indicators

/** A captured batch to compute. */
class RecomputeRequest internal constructor(
    internal val sequence: Long,
    internal val items: List<RecomputeItem>,
    /** The chart data revision this request was captured at. */
    val seriesRevision: Long,
) {
    /**
     * Builds a new list on every read, in item order.
     */
    val ids: List<String> get() = items.map { it.id }
}
