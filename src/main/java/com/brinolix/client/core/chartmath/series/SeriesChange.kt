package com.brinolix.client.core.chartmath.series

/**
 * What a [BarSeries] mutation touched, so consumers can invalidate minimally.
 */
sealed interface SeriesChange {
    /** Bars from [fromIndex] on changed; [appended] of them were added at the tail. */
    data class Updated(val fromIndex: Int, val appended: Int) : SeriesChange

    /** [count] older bars were prepended at the head. */
    data class Prepended(val count: Int) : SeriesChange

    /** The whole series was replaced. */
    data object Reset : SeriesChange
}
