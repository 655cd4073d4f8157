/*
 * Serializable choice of reporting range: fixed spans, ALL, or CUSTOM.
 */
package com.brinolix.client.core.model

import kotlinx.serialization.Serializable

@Serializable
enum class PerformancePeriod {
    TODAY,
    WEEK,
    MONTH,
    THREE_MONTHS,
    YEAR,
    ALL,
    CUSTOM,
}
