package com.brinolix.client.core.chartmath.indicators

/** A selectable bar-price input. */
enum class PriceSource { OPEN, HIGH, LOW, CLOSE, HL2, HLC3, OHLC4 }
