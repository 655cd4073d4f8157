/*
 * Ranks tick importance as ascending integers so weights compare numerically; everything from DAY
 * upward counts as strong.
 */
package com.brinolix.client.core.chartmath.time

/**
 * Importance of a time-axis tick, from finest grid line to coarsest calendar boundary.
 */
object TimeWeight {
    const val MINUTE: Int = 1
    const val HOUR: Int = 2
    const val DAY: Int = 3
    const val WEEK: Int = 4
    const val MONTH: Int = 5
    const val YEAR: Int = 6

    /** Day boundaries and coarser. */
    fun isStrong(weight: Int): Boolean = weight >= DAY
}
