/*
 * Groups indicator types into trend, momentum, volatility and volume kinds.
 */
package com.brinolix.client.core.chartmath.indicators

enum class IndicatorCategory {
    TREND,
    MOMENTUM,
    VOLATILITY,
    VOLUME,
}
