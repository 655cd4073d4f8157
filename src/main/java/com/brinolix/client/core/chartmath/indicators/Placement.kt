package com.brinolix.client.core.chartmath.indicators

/** Where an indicator renders. */
enum class Placement { OVERLAY, PANE }
