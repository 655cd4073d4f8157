package com.brinolix.client.feature.trade.instrument

/**
 * View-local UTC / Local display mode of the hours chip.
 */
enum class HoursMode { UTC, LOCAL }
