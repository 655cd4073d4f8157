/*
 * Lists the analytics sheet's sections; declaration order fixes each ordinal.
 */
package com.brinolix.client.feature.trade.instrument.insights

/**
 * Секции шторки аналитики по инструменту.
 */
enum class InsightSection {
    TECHNICAL,
    SENTIMENT,
    SIGNALS,
    EVENTS,
    NEWS,
    RELATED,
}
