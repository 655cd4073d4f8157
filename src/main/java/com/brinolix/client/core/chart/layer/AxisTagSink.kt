/*
 * Defines the collector that layers write their price-axis tags into.
 */
package com.brinolix.client.core.chart.layer

/**
 * Where a layer declares its price-axis tags. [priority] orders the tags; [fill]/[text] are
 * pre-resolved colors; [label] is optional.
 */
interface AxisTagSink {
    fun add(price: Double, priority: Int, fill: Int, text: Int, label: String? = null)
}
