package com.brinolix.client.core.chartmath.indicators

/**
 * Immutable snapshot of every computed indicator for one [sequence].
 */
class ComputedOutputs internal constructor(
    internal val sequence: Long,
    internal val items: List<ComputedItem>,
    /** Bar count for which [items] were computed. */
    internal val snapshotSize: Int,
    /** Bar revision for which [items] were computed. */
    internal val snapshotRevision: Long,
)
