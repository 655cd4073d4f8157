/*
 * Lists the pro chart's bottom sheets; NONE means none is open.
 */
package com.brinolix.client.feature.trade.prochart

/** Hangi alt sayfanın açık olduğu. */
internal enum class ProChartSheet {
    NONE, SYMBOLS, INDICATORS, OBJECTS, SETTINGS, INFO, INFO_HOURS
}
