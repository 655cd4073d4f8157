/*
 * Selects between THEME and CLASSIC candle colouring; the constants carry no data.
 */
package com.brinolix.client.core.chart

enum class CandleColors { THEME, CLASSIC }
