/*
 * Gives every overlay type a shared identity contract through a string id.
 */
package com.brinolix.client.core.chart.overlay

/** Contract for context the chart can display on top of the series; [id] identifies the overlay. */
interface ChartOverlay {
    val id: String
}
