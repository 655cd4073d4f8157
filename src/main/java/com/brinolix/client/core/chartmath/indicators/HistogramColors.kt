/*
 * Lists the ways an indicator may color histogram bars.
 */
package com.brinolix.client.core.chartmath.indicators

/** Как красить столбики гистограммы. */
enum class HistogramColors {
    FIXED,
    SIGN,
    SIGN_AND_SLOPE,
    BAR_DIRECTION,
}
