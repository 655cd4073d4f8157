package com.brinolix.client.core.chart

/**
 * The chart's crosshair state: the bar index, the price and the pane it points at.
 */
data class Crosshair(val barIndex: Int, val price: Double, val paneId: String)
