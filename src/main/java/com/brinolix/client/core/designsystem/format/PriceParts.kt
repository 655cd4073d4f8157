package com.brinolix.client.core.designsystem.format

/** The three-part price rendering for the emphasized display. */
data class PriceParts(val bigFigure: String, val emphasis: String, val pipette: String)
